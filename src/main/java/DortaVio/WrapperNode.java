package DortaVio;

/**
 * Base of the wrapper nodes.
 */
class WrapperNode {}
