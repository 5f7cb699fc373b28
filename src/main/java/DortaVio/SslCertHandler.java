/*
 * Tracks one SSL exchange and turns it into procedure outputs, and decides whether a server
 * certificate matches the configured `sslcert` input. Listener callbacks feed in the state:
 * `onServerCertificate` validates and stores the certificate, while `addStatus`, `addError` and
 * `logMessage` collect messages. At the end, `complete` or `invoke` writes certificate details,
 * statuses and errors to the `RowContext` and commits it. The static `verifyCertificate` accepts
 * the default for an empty or "trusted" value, accepts "*", and otherwise matches thumbprints or a
 * PEM public key against every certificate in the server chain. `settings` starts null and must be
 * assigned before the methods that read inputs or add outputs are called. Every logging helper
 * swallows its own exceptions.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Handles the properties associated with a server that requires SSL and provides the SSL related return
 * information for it.
 */
public class SslCertHandler {

    /**
     * This category and event code are passed with every log call in this class, and also fill the
     * `{2}/{3}` or `{3}/{4}` placeholders of the formatted messages.
     */
    private static final String LOG_CATEGORY = "SSL ";
    private static final String LOG_EVENT_CODE = "Certif";

    /**
     * This block is the common block that is required for all SSL servers
     */
    public static final String SSL_INPUT =
            "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
                    "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>";

    /**
     * This block is the common block that is required for all code that uses SSL and supports logging of communications
     */
    public static final String SHOW_LOG_INPUT = "<input name=showlog             desc='Whether to return the list of log messages generated during the operation.' value='FALSE,TRUE' default='FALSE'/>";

    /**
     * This block is the common block that is required for all code that uses SSL and supports logging of communications.
     */
    public static final String LOG_OUTPUT = "<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>";

    /**
     * This block is the common block that is required for any procedure that use SSL and can have non fatal errors
     */
    public static final String ERROR_OUTPUT = "<output name=error#              desc='List of any nonfatal errors encountered during the operation.'/>";

    /**
     * This block is the common block that is required for all SSL servers
     */
    public static final String SSL_OUTPUTS =
            "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />" +
                    "<output name=ssl:subject         desc='The subject of the SSL certificate.' />" +
                    "<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>" +
                    "<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>" +
                    "<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />" +
                    "<output name=ssl:publickey        desc='The public key of the certificate.'/>" +
                    "<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>" +
                    "<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>" +
                    "<output name=ssl:subject          desc='The subject of the SSL certificate.' />";
    /**
     * Stores the status messages
     */
    protected Vector statusMessages = new Vector();
    /**
     * Contains the config information that is needed to initialize the handler
     */
    protected RowContext settings = null;

    /**
     * holds the server cert for future reference
     */
    protected byte[] serverCert = null;

    /**
     * Holds the error messages
     */
    protected Vector errors = new Vector();

    /**
     * Whether the server certificate was accepted
     */
    protected boolean certAccepted = true;

    /**
     * These are the decoded certificate fields, cached so the server certificate is parsed only
     * once. A null `subject` is what tells `addSslProperties` that no parse has happened yet.
     */
    private String effectiveDate = null;
    private String expirationDate = null;
    private String issuer = null;
    private String subject = null;
    private String serialNum = null;
    /**
     * When false, `complete` and `invoke` skip all `ssl:*` outputs and emit only errors.
     */
    private boolean preprocess = true;

    public void setPreprocess(boolean preprocess) {
        this.preprocess = preprocess;
    }

    public boolean getPreprocess() {
        return preprocess;
    }

    /**
     * This method checks if we should add the SSL config properties to the outputs.  It should only be called when the
     * stored procedure has been executed and we are ready to return the results
     *
     * @throws ProcessingException
     */
    public void complete() throws SqlException {
        // Differs from `invoke` only in its last call, `commit()` instead of `commitWith(command,
        // serverAddress)`. Outputs are added first, then the commit follows.
        if (preprocess) {
            addSslProperties();
        }
        addErrors();
        settings.commit();
    }

    public void invoke(String command, String serverAddress) throws SqlException {
        if (preprocess) {
            addSslProperties();
        }
        addErrors();
        settings.commitWith(command, serverAddress);
    }

    /**
     * Certificate outputs are written only when `serverCert` is non-empty. The bytes are decoded
     * on the first call, and later calls reuse the cached fields, provided the decoder returned a
     * non-null subject. If it returned a null subject, the certificate is decoded again on every
     * call.
     */
    public void addSslProperties() throws ProcessingException {
        //If the certificate was requested, add it.
        
        if (serverCert != null && serverCert.length > 0) {
            if (subject == null) {
                CertificateDecoder parser1 = new CertificateDecoder();
                parser1.parse(serverCert);
                effectiveDate = parser1.getEffectiveDate();
                issuer = parser1.getIssuer();
                serialNum = parser1.getSerialNumber();
                expirationDate = parser1.getExpirationDate();
                subject = parser1.getSubject();
            }

            settings.addOutput("ssl:effectivedate", effectiveDate);
            settings.addOutput("ssl:expirationdate", expirationDate);
            settings.addOutput("ssl:issuer", issuer);
            settings.addOutput("ssl:subject", subject);
            settings.addOutput("ssl:serialnum", serialNum);
        }

        // Statuses are written in the order they were added, as repeated `ssl:status#` outputs.
        // This happens only when `showsslstatus` is non-empty and `BooleanUtil.isTrue` accepts it.
        if (!CoreUtil.isNullOrEmpty(settings.getInput("showsslstatus")) && BooleanUtil.isTrue(settings.getInput("showsslstatus")) && statusMessages != null) {
            for (int i = 0; i < statusMessages.size(); i++) {
                settings.addOutput("ssl:status#", (String) statusMessages.get(i));
            }
        }
    }

    public void addErrors() throws ProcessingException {
        // Collected errors become `error#` outputs only when the last certificate check rejected
        // the server. While `certAccepted` is true, the messages from `addError` are kept but not
        // output.
        if (errors != null && !certAccepted) {
            for (int i = 0; i < errors.size(); i++) {
                settings.addOutput("error#", (String) errors.get(i));
            }
        }
    }

    //Functions to add logging

    public static void logCertResult(RowContext context, String serverCertsStr, byte[] selectedServerCert, boolean certAccepted) {
        // Reads the `logfile` input and forwards it. Any exception, including one from a null
        // context, is discarded, so this call never fails.
        String logFile = null;

        try {
            logFile = context.getInput("logfile");

            logCertVerified(logFile, serverCertsStr, selectedServerCert, certAccepted);
        } catch (Exception e) {
        }
    }

    public static void logCertVerified(String logFile, String serverCertsStr, byte[] selectedServerCert, boolean certAccepted) {
        try {
            if (!CoreUtil.isNullOrEmpty(logFile)) {
                LogManager logger = LogManager.get(logFile);
                if (logger != null) {
                    // The `{0}` placeholder takes the configured `sslcert` value and `{1}` takes
                    // the selected certificate bytes as rendered by `CoreUtil.bytesToString`.
                    // `{2}` takes the accepted flag, and `{3}/{4}` take the category and event
                    // code.
                    logger.logFormat(4,
                            "[ |Q-Id]\t[{3}|{4}] Certificate verification succeeded! User Authorized SSL Cert: [{0}] Server Cert: [{1}] Accepted: {2}",
                            new String[]{serverCertsStr, CoreUtil.bytesToString(selectedServerCert), CoreUtil.booleanToString(certAccepted), LOG_CATEGORY, LOG_EVENT_CODE},
                            LOG_CATEGORY, LOG_EVENT_CODE);
                }
            }
        } catch (Exception e) {
            //Logging failures are ignored
        }
    }

    /**
     * Writes one entry: a header line, then one line per certificate with a zero-based index. For
     * example, two server certificates produce "Server Certs:", "Server Cert0: [...]" and "Server
     * Cert1: [...]", each ending in CRLF. Nothing is logged if `certs` is null or no logger is
     * found for the file.
     */
    public static void logCertList(String logFile, ArrayList<byte[]> certs, boolean serverCerts) {
        try {
            if (!CoreUtil.isNullOrEmpty(logFile)) {
                LogManager logger = LogManager.get(logFile);
                if (logger != null && certs != null) {
                    StringBuilder builder = new StringBuilder();

                    if (serverCerts) {
                        builder.append("Server Certs:\r\n");
                    } else {
                        builder.append("Client Certs:\r\n");
                    }

                    for (int i = 0; i < certs.size(); i++) {
                        if (serverCerts) {
                            builder.append("Server Cert");
                        } else {
                            builder.append("Client Cert");
                        }

                        builder.append(CoreUtil.format("{0}: [{1}]\r\n", new String[]{i + "", CoreUtil.bytesToString(certs.get(i))}));
                    }

                    logger.log(5, builder.toString(), LOG_CATEGORY, LOG_EVENT_CODE);
                }
            }
        } catch (Exception e) {
            //Who cares
        }
    }

    public static boolean isAcceptedCert(String acceptedCert, String logFile, byte[] clientCert, boolean defaultReturn) {
        // The keyword check lower-cases the input, so "TRUSTED" and "Trusted" both return
        // `defaultReturn`. An exact "*" accepts any certificate. Any other value goes to
        // `verifyCertificate`, and any exception that escapes it becomes false.
        if (acceptedCert == null || acceptedCert.length() <= 0 || acceptedCert.toLowerCase().equals("trusted")) {
            logCertVerified(logFile, acceptedCert, clientCert, defaultReturn);
            return defaultReturn;
        } else if (acceptedCert.equals("*")) {
            logCertVerified(logFile, acceptedCert, clientCert, true);
            return true;
        } else {
            //Single cert
            try {
                return verifyCertificate(acceptedCert, logFile, clientCert, defaultReturn);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * With no context there are no inputs to read, so the caller's default is returned unchanged.
     * Otherwise the `sslcert` and `logfile` inputs decide the result.
     */
    public static boolean validateServerCert(RowContext context, byte[] servercert, boolean defaultReturn) throws ProcessingException {
        boolean validCert = defaultReturn;

        if (context == null) {
            return validCert;
        }

        String acceptedServerCert = context.getInput("sslcert");
        String logFile = context.getInput("logfile");

        validCert = verifyCertificate(acceptedServerCert, logFile, servercert, defaultReturn);

        return validCert;
    }

    /** See {@link #verifyCertificate(String, String, byte[], boolean)}; the accepted certificate is given as UTF-8 bytes. */
    public static boolean verifyCertificate(byte[] acceptedCert, String logFile, byte[] servercert, boolean defaultReturn) throws ProcessingException {
        // The bytes are decoded as UTF-8. A null array stays null, which then takes the
        // default-value branch of the string overload.
        return verifyCertificate(acceptedCert == null ? null : new String(acceptedCert, java.nio.charset.StandardCharsets.UTF_8), logFile, servercert, defaultReturn);
    }

    public static boolean verifyCertificate(String acceptedCert, String logFile, byte[] servercert, boolean defaultReturn) throws ProcessingException {
        String cert = acceptedCert;
        boolean validCert = false;
        ArrayList allCerts = null;
        try {
            // An empty, null or "trusted" value returns `defaultReturn` without looking at the
            // certificate. "*" returns true. Each of these cases is logged with the result it
            // produces.
            if (cert == null || cert.length() <= 0 || cert.toLowerCase().equals("trusted")) {
                logCertVerified(logFile, cert, servercert, defaultReturn);
                return defaultReturn;
            } else if (cert.equals("*")) {
                logCertVerified(logFile, cert, servercert, true);
                return true;
            } else {
                // The chain is collected by streaming `servercert` through a decoder whose
                // listener is a `CertCollector`. After `close`, every certificate the decoder
                // reported is in the collector's list. If none were reported, the list is null,
                // and the loop below throws and is caught.
                CertCollector collector = new CertCollector();
                CertificateDecoder parser1 = new CertificateDecoder(collector);
                parser1.setMode(9);

                parser1.write(servercert);
                parser1.close();

                allCerts = collector.getCertificates();

                String certList = "";
                String originalCert = cert;

                //Now, convert the certificate into a matching byte array
                cert = cert.replaceAll(" ", "");
                cert = cert.replaceAll(":", "");

                CertificateDecoder cParser = new CertificateDecoder();

                //Single thumbprint, or list of thumbprints?
                String[] certificates = null;
                // A semicolon-separated value is tried as several thumbprints, so "aa;bb" becomes
                // ["aa","bb"]. `String.split` drops trailing empty pieces, so "aa;" yields only
                // ["aa"].
                if (cert.indexOf(";") > -1) {
                    certificates = cert.split(";");
                } else {
                    certificates = new String[]{cert};
                }

                //Check thumbprints
                for (String certPrint : certificates) {
                    for (int i = 0; i < allCerts.size(); i++) {
                        // One decoder is reused for the whole chain, so it is reset before each
                        // certificate to clear the previous parse.
                        cParser.reset();
                        cParser.parse((byte[]) allCerts.get(i));

                        if (certPrint.equalsIgnoreCase(cParser.getPrimaryThumbprint())) {
                            logCertVerified(logFile, originalCert, servercert, true);
                            return true;
                        } else if (certPrint.equalsIgnoreCase(cParser.getSecondaryThumbprint())) {
                            logCertVerified(logFile, originalCert, servercert, true);
                            return true;
                        }
                    }
                }

                //Maybe it is the public key!
                if (originalCert.startsWith("-----BEGIN RSA PUBLIC KEY-----")) {
                    CertCollector collector2 = new CertCollector();
                    cParser.reset();
                    cParser.setListener(collector2);
                    cParser.setMode(9);
                    cParser.loadPem(originalCert);
                    cParser.close();

                    //Retrieve it
                    ArrayList keyCerts = collector2.getCertificates();

                    // The PEM is loaded into a second collector. Each item it yields is then
                    // compared byte for byte with each certificate in the server chain, and a
                    // match at any pair accepts.
                    for (int i = 0; i < allCerts.size(); i++) {
                        for (int k = 0; k < keyCerts.size(); k++) {
                            //Compare the two and see if they match
                            if (CoreUtil.bytesEqual((byte[]) allCerts.get(i), (byte[]) keyCerts.get(k))) {
                                logCertVerified(logFile, originalCert, servercert, true);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            //Whatever happens, assume false unless we matched
            validCert = false;
        }

        //In the case of failure, log all existing certs
        if (allCerts != null) {
            logCertList(logFile, allCerts, true);
        }

        return validCert;
    }

    //Listener callbacks that are ignored
    public void onStatus(String status, int code, String detail) {
    }

    public void onEvent(String evt, String data) {
    }

    /**
     * Messages become `log#` outputs only when `showlog` is set to a true value. The `isClient`
     * argument is not used, and any failure, including a null `settings`, is ignored.
     */
    public void logMessage(int isClient, String msg) {
        try {
            if (!CoreUtil.isNullOrEmpty(settings.getInput("showlog")) && BooleanUtil.isTrue(settings.getInput("showlog"))) {
                settings.addOutput("log#", msg);
            }
        } catch (Throwable t) {
            //Who cares about logging errors
        }
    }

    public void onProgress(int percent) {
    }

    public void onBytes(int direction, long count, int total) {
    }

    public void onTransfer(int direction, long count, int total, String text) {
    }

    public void onCode(int code) {
    }

    /**
     * The message is stored even while the certificate is accepted. Whether it reaches the outputs
     * is decided later, in `addErrors`.
     */
    public void addError(int code, String error) {
        errors.add(error);
    }

    public void onMessage(String message) {
    }

    /**
     * Function that decides whether the server certificate is to be accepted.
     */
    public void onServerCertificate(byte[] serverCert, String hash, String alternateHash, String sigAlg, boolean [] accepted) {
        try {
            // `accepted[0]` goes in as the default and comes back out as the verdict, and the same
            // value is copied into `certAccepted`. For example, with `accepted[0]` true and
            // `sslcert` empty, both stay true. If validation throws, neither is changed and the
            // certificate is not stored.
            certAccepted = accepted[0] = validateServerCert(settings, serverCert, accepted[0]);
            this.serverCert = serverCert;
        } catch (Exception e) {
        }
    }

    /**
     * ***************************************************************************
     * Add a status message for sending to the client
     * ***************************************************************************
     */
    public void addStatus(String statusMessage) {
        // The status is stored before the logging attempt, so a logging failure never loses it.
        // When `connectionid` is set it fills `{0}`; otherwise that slot is left blank. A
        // `RuntimeException`, such as one from a logger not found for the file, is ignored.
        statusMessages.add(statusMessage);

        try {
            //See if we need to perform logging
            String logFile = settings.getInput("logfile");

            if (!CoreUtil.isNullOrEmpty(logFile)) {
                LogManager logger = LogManager.get(logFile);

                if (!CoreUtil.isNullOrEmpty(settings.getInput("connectionid"))) {
                    logger.logFormat(5,
                            "[{0}|Q-Id]\t[{2}|{3}] {1}",
                            new String[]{settings.getInput("connectionid"), statusMessage, LOG_CATEGORY, LOG_EVENT_CODE},
                            LOG_CATEGORY, LOG_EVENT_CODE);
                } else {
                    logger.logFormat(5,
                            "[ |Q-Id]\t[{2}|{3}] {1}",
                            new String[]{settings.getInput("connectionid"), statusMessage, LOG_CATEGORY, LOG_EVENT_CODE},
                            LOG_CATEGORY, LOG_EVENT_CODE);
                }
            }
        } catch (RuntimeException e) {
            //Errors while logging are ignored
        }
    }

    /**
     * A function to sandwich the execute function so that we can log before and return after
     *
     * @param context
     */
    public void executeWithLog(RowContext context) throws ProcessingException {
        //Check if we need to perform logging for this element.
        String logFile = context.getInput("logfile");
        // The `verbosity` input is parsed with 1 passed as the default to `CoreUtil.parseInt`.
        int verbosity = CoreUtil.parseInt(context.getInput("verbosity"), 1);
        LogManager logger = null;

        // A file logger is opened only when verbosity is above 1 and a log file is named. For
        // example, verbosity 2 with "app.log" opens it, while verbosity 1 does not.
        if (verbosity > 1 && !CoreUtil.isNullOrEmpty(logFile)) {
            logger = LogManager.open(logFile, verbosity, null);
        }

        try {
            doExecute(context);
        } finally {
            // The logger is closed in `finally`, so it is released even when `doExecute` throws.
            if (logger != null) {
                LogManager.close(logger.getKey());
            }
        }
    }

    /**
     * Devolve method, to be implemented by descendants
     *
     * @param context
     * @throws ProcessingException
     */
    protected void doExecute(RowContext context) throws ProcessingException {
    }

    /**
     * Writes the message with an "Error: " prefix under the INFO category and the "Messag" event
     * code. It does nothing without a log file or a logger, and ignores any exception.
     */
    private static void logError(String logFile, String error) {
        try {
            if (!CoreUtil.isNullOrEmpty(logFile)) {
                LogManager logger = LogManager.get(logFile);

                if (logger != null) {
                    logger.log(1, "Error: " + error, "INFO", "Messag");
                }
            }
        } catch (Exception e) {
            //Who cares
        }
    }

    /**
     * Inner class to store certificates
     */
    static class CertCollector implements CertificateListener {

        /**
         * The list is created lazily, so `getCertificates` returns null until the first
         * `addCertificate` call. Callers must allow for null.
         */
        private ArrayList<byte[]> certificates;

        public ArrayList<byte[]> getCertificates() {
            return certificates;
        }

        @Override
        public void onData(byte[] b, String disposition, String message, String countryCode, int id, int type) {
        }

        @Override
        public void addCertificate(byte[] blob, String alt_hash, String hash, String pathStr, boolean trusted) {
            // The first certificate reported creates the list. Every certificate after that is
            // appended in the order the decoder reports it.
            if (certificates == null) {
                certificates = new ArrayList<byte[]>();
            }

            certificates.add(blob);
        }

        @Override
        public void onLog(int client, String msg) {
        }

        @Override
        public void onTrace(String source, int data, String message, int isClient) {
        }

        @Override
        public void onNote(String note) {
        }

        @Override
        public void onDetail(int code, String countryCode, String message) {
        }
    }
}
