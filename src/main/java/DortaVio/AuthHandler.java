package DortaVio;

/**
 * Base of the authentication handlers.
 */
class AuthHandler {
}
