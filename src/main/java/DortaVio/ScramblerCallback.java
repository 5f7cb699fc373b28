package DortaVio;

/**
 * Told by a scrambler about the values it makes.
 */
interface ScramblerCallback
{
	void onValue(String eventName, String value);
}
