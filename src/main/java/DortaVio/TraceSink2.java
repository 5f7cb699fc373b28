/*
 * Callbacks a trace sink implements: plain messages at info, warning, error, fatal and debug
 * levels, plus request, response, step, header, event and key-value records.
 */
package DortaVio;

public interface TraceSink2 {
   void logInfo(String message);

   void logWarning(String message);

   void logRequest(String name, String value, String detail, boolean flag);

   void logResponse(String message);

   void logStep(int step, String message);

   void logHeaders(String name, String[] values);

   void logError(String message);

   void logFatal(String message);

   void logDebug(String message);

   void logPair(String key, String value);

   void logEvent(String name, String value, String detail, boolean flag);

   void logKeyValue(String key, String value);
}
