package DortaVio;

/**
 * Uses the inherited behaviour unchanged.
 */
class DefaultAuthHandler extends AuthHandler {

	/**
	 * Public no-argument constructor; adds no state or overrides beyond AuthHandler.
	 */
	public DefaultAuthHandler() {}

}
