package DortaVio;

/**
 * Joins a relative path onto a base path through NetworkUtils.joinPath.
 */
class StringForwarder{

	public static String forward(String base, String relative){
		return NetworkUtils.joinPath(base, relative);
	}
}
