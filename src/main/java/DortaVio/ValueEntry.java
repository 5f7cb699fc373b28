package DortaVio;

/**
 * An Okta factor enrolled for the user: its provider, its type and the URL that
 * verifies it.
 */
public class ValueEntry extends ListEntry {

    public final String provider;
    public final String factorType;
    public final String verifyHref;

    public ValueEntry(String provider, String factorType, String verifyHref) {
        this.provider = provider == null ? "" : provider;
        this.factorType = factorType == null ? "" : factorType;
        this.verifyHref = verifyHref == null ? "" : verifyHref;
    }

    public String getProvider() {
        return provider;
    }

    public String getFactorType() {
        return factorType;
    }

    public String getVerifyHref() {
        return verifyHref;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ValueEntry(provider, factorType, verifyHref);
    }
}
