package DortaVio;

/**
 * A form variable: a name and a text value, sent as a form-data part or as a
 * name=value pair of an encoded form.
 */
public class FormVar extends MimePart {

    private String value = "";

    public FormVar() {
        this("", "");
    }

    public FormVar(String name, String value) {
        setName(name);
        setValue(value);
        setDisposition("form-data");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public String getContent() {
        return value;
    }

    /** True when the value holds only printable 7-bit characters and line breaks. */
    public boolean isPlainText() {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > 126 || (c < 32 && c != '\r' && c != '\n' && c != '\t')) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getDefaultContentType() {
        return "";
    }
}
