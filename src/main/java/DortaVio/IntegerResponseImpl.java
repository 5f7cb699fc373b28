package DortaVio;

/**
 * Package-private IntegerResponse implementation.
 */
class IntegerResponseImpl extends IntegerResponse {
}
