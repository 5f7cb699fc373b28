package DortaVio;

/**
 * Feature codes and the check whether a feature is supported in the current server environment.
 */
public class ServerFeatures {

  static final int CODE_9 = 9;
  static final int CODE_10 = 10;
  static final int CODE_4 = 4;
  public static final int CODE_12 = 12;
  static final int CODE_2 = 2;
  static final int CODE_3 = 3;
  static final int CODE_8 = 8;
  static final int CODE_1 = 1;
  static final int CODE_5 = 5;
  static final int CODE_7 = 7;
  static final int CODE_11 = 11;

	/**
	 * Determines whether the running server is a desktop server by checking
	 * the server software string of the current request.
	 * 
	 * @return <code>true</code> if the current server is a desktop server, <code>false</code> otherwise.
	 */
	static boolean isDesktopServer() {
	    
	    ServerContext context = HttpContextHolder.current();
	    // Without a current context the server is never treated as desktop.
	    if ( context != null )
	    	if ( context.getRequest().getVariable("SERVER_SOFTWARE").startsWith("Sample Workstation Host") ) return true;
	    return false;
	}  
  
  /**
   * Returns false if the feature is not supported, true otherwise.
   *
   * @param featureCode the feature code
   */
  static boolean isSupported(int featureCode) {
    // Unknown codes are unsupported. CODE_1 and CODE_9 depend on the server kind in opposite ways.
    // Every other listed code is always supported.
    boolean result = false;
    switch (featureCode) {
      case ServerFeatures.CODE_1:
        result = !isDesktopServer();
        break;
      case CODE_2:
      case CODE_3:
      case CODE_8:
      case CODE_4:
      case CODE_5:
      case CODE_7:
        result = true;
        break;
      case ServerFeatures.CODE_9: 
        result = isDesktopServer();
        break;
      case ServerFeatures.CODE_10: 
        result = true;
        break;
      case ServerFeatures.CODE_12: 
        result = true;
        break;
      case ServerFeatures.CODE_11: 
        result = true;
        break;
      default:
        result = false;
        break;
    }
    return result;
  }
}
