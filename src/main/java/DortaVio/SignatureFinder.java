/*
 * Gathers each xmldsig Signature element as text from element events that the base class delivers
 * to startElement. findSignatures resets the state and runs resetSearch, then copies the collected
 * elements into the caller's list and logs each one. While a signature is open, the inSignature
 * flag and buffer hold its partial text.
 */
package DortaVio;

class SignatureFinder extends SettingsBase {

    private StringList elements;
    private boolean inSignature;
    private ByteBuilder buffer;

    public SignatureFinder() {
        super(null, new Object());
        this.elements = new StringList();
        this.buffer = new ByteBuilder();
    }

    /**
     * Clearing elements, buffer and inSignature first means that results from an earlier run never
     * leak into this one. Everything startElement has collected by the time resetSearch returns is
     * copied to output.
     */
    public void findSignatures(StringList output) {
        logMessage("Finding all signature elements.");
        this.buffer.reset();
        this.elements.clear();
        this.inSignature = false;
        output.clear();
        reportProgress(0, 0);
        resetSearch();
        reportProgress(100, 0);
        logMessage(formatMessage("{0} signature elements found.", this.elements.size()));
        for (int i = 0; i < this.elements.size(); i++) {
            output.appendElement(this.elements.getElement(i));
            logDetail(formatMessage("Signarue {0}:", i));
            logDetail(this.elements.getElement(i));
        }
        logMessage("Finished finding signature elements.");
    }

    @Override
    protected void startElement(int type, String bytes, String namespace, String localName, String qualifiedName) {
        advance(StringUtils.toBytes(bytes).length, 0);
        if (type == 2 && matchesElement(localName, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
            this.inSignature = false;
            this.buffer.append(bytes);
            this.elements.appendElement(this.buffer.toString());
            this.buffer.reset();
        } else if (this.inSignature) {
            this.buffer.append(bytes);
        } else if (type == 1 && matchesElement(localName, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
            this.inSignature = true;
            ByteBuilder sb = new ByteBuilder();
            logDetail("Found Signature element, starting to normalize");
            normalizeElement(localName, sb);
            this.buffer.append(sb.toString());
            logDetail("Normalize succeeded.");
            logWarning(formatText("Signature value with ancestor namespace: {0}", sb.toString()));
        }
    }

    /**
     * Rebuilds the start tag as "<name" followed by three attribute groups: namespace URIs with
     * their matched prefixes, attributes with escaped values, and matcher names with their matched
     * values.
     */
    private void normalizeElement(String name, ByteBuilder sb) {
        StringList names = new StringList();
        StringList values = new StringList();
        StringList namespaceUris = new StringList();
        StringList namespacePrefixes = new StringList();
        StringList attributeNames = new StringList();
        StringList attributeValues = new StringList();
        TokenMatcher matcher = createMatcher();
        matcher.collectNames(names);
        matcher.collectNamespaces(namespaceUris);
        collectAttributes(attributeNames);
        for (int i = 0; i < attributeNames.size(); i++) {
            attributeValues.appendElement(escapeValue(attributeNames.getElement(i), false));
        }
        ByteBuilder scratch = new ByteBuilder();
        for (int i = 0; i < names.size(); i++) {
            scratch.reset();
            // An empty string is stored when a lookup fails, so each value stays at the same index
            // as its name.
            if (matcher.matchName(names.getElement(i), scratch)) {
                values.appendElement(scratch.toString());
            } else {
                values.appendElement("");
            }
        }
        for (int i = 0; i < namespaceUris.size(); i++) {
            scratch.reset();
            if (matcher.matchValue(namespaceUris.getElement(i), scratch)) {
                namespacePrefixes.appendElement(scratch.toString());
            } else {
                namespacePrefixes.appendElement("");
            }
        }
        sb.append("<");
        sb.append(name);
        appendAttributes(namespaceUris, namespacePrefixes, sb);
        appendAttributes(attributeNames, attributeValues, sb);
        appendAttributes(names, values, sb);
        sb.append(">");
    }

    /**
     * The two lists are read as parallel by index, and names that isEmptyValue reports as empty
     * are skipped together with their values.
     */
    private void appendAttributes(StringList names, StringList values, ByteBuilder sb) {
        for (int i = 0; i < names.size(); i++) {
            if (!isEmptyValue(names.getElement(i), "")) {
                sb.append(" ");
                sb.append(names.getElement(i));
                sb.append("=\"");
                sb.append(values.getElement(i));
                sb.append("\"");
            }
        }
    }
}
