/*
 * Forwards the Kerberos handler's log events to an HttpConnection's log under the Kerberos
 * category, with a [Kerberos] prefix, until clearLogger detaches it.
 */
package DortaVio;

class KerberosLogger extends KerberosHandler {
    private HttpConnection logger = null;

    public KerberosLogger(Object is, Object os, HttpConnection logger) {
        super(is, os);
        this.logger = logger;
    }

    @Override
    public void logEvent(int level, String descriptionId, String eventInfo) {
        if (logger != null) {
            // Only descriptionId is written; eventInfo is not included in the log line.
            logger.log(level, "[Kerberos] " + descriptionId, "Kerberos");
        }
    }

    @Override
    public void logDirection(int offset, String direction) {
        if (logger != null) {
            // Direction records are logged at level 3 regardless of any caller level.
            logger.log(3, "[Kerberos] " + "Direction: " + offset + ", Description: " + direction, "Kerberos");
        }
    }

    public void clearLogger() {
        logger = null;
    }
}
