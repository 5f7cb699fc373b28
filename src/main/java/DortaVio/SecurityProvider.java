package DortaVio;

/**
 * Chooses the security (TLS and crypto) implementation of the hosted engine: the platform's
 * native API or the driver's own code.
 */
public class SecurityProvider
{
	private static volatile boolean useNativeApi = false;

	private SecurityProvider()
	{
	}

	public static void setUseNativeApi(boolean useNative)
	{
		useNativeApi = useNative;
	}

	public static boolean isUseNativeApi()
	{
		return useNativeApi;
	}
}
