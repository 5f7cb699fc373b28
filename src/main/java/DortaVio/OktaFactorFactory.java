package DortaVio;

/**
 * Chooses the Okta factor to verify among the factors enrolled for the user: the one
 * named by the MFAType setting (factor type or provider), else a push factor, else a
 * passcode (TOTP) factor, else the first one.
 */
class OktaFactorFactory {

    private final LogWriter logger;

    OktaFactorFactory(LogWriter logger) {
        this.logger = logger;
    }

    /**
     * @param props the connection settings
     * @param list  the state token (as name) and the enrolled factors
     * @return the factor, or null when none is enrolled
     */
    public OktaFactor create(ResultRow props, NamedList list) {
        String wanted = props.getValue("mfatype");
        ValueEntry chosen = null;
        ValueEntry push = null;
        ValueEntry totp = null;
        ValueEntry first = null;
        for (ListEntry e : list.entries) {
            if (!(e instanceof ValueEntry)) {
                continue;
            }
            ValueEntry v = (ValueEntry) e;
            if (first == null) first = v;
            if (wanted != null && wanted.length() > 0
                    && (v.factorType.equalsIgnoreCase(wanted) || v.provider.equalsIgnoreCase(wanted))) {
                chosen = v;
                break;
            }
            if (push == null && v.factorType.equalsIgnoreCase("push")) push = v;
            if (totp == null && v.factorType.toLowerCase().startsWith("token")) totp = v;
        }
        if (chosen == null && (wanted == null || wanted.length() == 0)) {
            chosen = push != null ? push : totp != null ? totp : first;
        }
        if (chosen == null) {
            return null;
        }
        if (logger != null) {
            logger.log(2, "[OKTAMFAFactorFactory]", "Using the " + chosen.factorType + " factor of " + chosen.provider + ".");
        }
        return new OktaFactor(list.name, chosen, props, logger);
    }
}
