package DortaVio;

/**
 * Data kept by a multi-channel SSH session for its channels (none is kept yet by the callers).
 */
class SessionData {
}
