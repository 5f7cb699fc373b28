package DortaVio;

/**
 * Settings for transforms, logging and progress reporting.
 */
class TransformSettings extends SettingsBase implements SettingsListener {

    // Transformation
    protected boolean preserveWhitespace;
    protected boolean normalizeLineEndings;

    // If set, read the input from the progress event.
    protected boolean readFromProgressEvent;

    // If set, write to the progress event.
    protected boolean writeToProgressEvent;

    // formatting
    protected boolean indent;
    protected boolean omitDeclaration;

    // Logging
    protected int logLevel;
    protected long offset;
    protected int currentValue;
    protected int maxLength;
    protected int limit;

    // Reports
    /**
     * Emits an output text. Does nothing unless overridden.
     */
    public void emitText(String s) {
    }

    // Progress
    public void emitOffset(long offset, int i, int j, boolean[] k) {
        // overridden to emit progress event
    }

    // Accessors

    /**
     * Gets the flag to output all XML white space in content.
     */
    public boolean isPreserveWhitespace() {
        return preserveWhitespace;
    }

    /**
     * Sets the flag to output all XML white space in content.
     */
    public void setPreserveWhitespace(boolean preserveWhitespace) {
        this.preserveWhitespace = preserveWhitespace;
    }

    /**
     * Gets whether line endings shall be normalized.
     */
    public boolean isNormalizeLineEndings() {
        return normalizeLineEndings;
    }

    /**
     * Sets whether line endings shall be normalized.
     */
    public void setNormalizeLineEndings(boolean normalizeLineEndings) {
        this.normalizeLineEndings = normalizeLineEndings;
    }

    /**
     * Gets the flag to indicate that the input is retrieved from the progress event.
     */
    public boolean isReadFromProgressEvent() {
        return readFromProgressEvent;
    }

    /**
     * Sets the flag to indicate that the input is retrieved from the progress event.
     */
    public void setReadFromProgressEvent(boolean readFromProgressEvent) {
        this.readFromProgressEvent = readFromProgressEvent;
    }

    /**
     * Gets the flag to indicate that the output shall be written to the progress event.
     */
    public boolean isWriteToProgressEvent() {
        return writeToProgressEvent;
    }

    /**
     * Sets the flag to indicate that the output shall be written to the progress event.
     */
    public void setWriteToProgressEvent(boolean writeToProgressEvent) {
        this.writeToProgressEvent = writeToProgressEvent;
    }

    /**
     * Gets the flag to set output indentation.
     */
    public boolean isIndent() {
        return indent;
    }

    /**
     * Sets the flag to set output indentation.
     */
    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    /**
     * Gets whether to omit the xml declaration.
     */
    public boolean isOmitDeclaration() {
        return omitDeclaration;
    }

    /**
     * Sets whether to omit the xml declaration.
     */
    public void setOmitDeclaration(boolean omitDeclaration) {
        this.omitDeclaration = omitDeclaration;
    }

    /**
     * Gets the maximum log level to output.
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Sets the maximum log level to output.
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Gets the current progress offset.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets the current progress offset.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Gets the lower bound of the progress range.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the lower bound of the progress range.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Gets the upper bound of the progress range.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the upper bound of the progress range.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Writes the supplied entry to logs if the entry log level is within the desired
     * log range.
     */
    public void emitIfWithinLimit(String s, int l) {
        // Lower numbers rank higher: an entry is emitted when its level is at most logLevel, so
        // with the default 1, levels 0 and 1 are emitted.
        if (l <= this.logLevel) {
            emitText(s);
        }
    }

    /**
     * Sets the offset and the progress range, and emits the progress value
     * at the given percentage of the range.
     * @param o the offset
     * @param m the lower bound of the range
     * @param l the upper bound of the range
     * @param pr the percentage within the range
     */
    public void updateProgress(long o, int m, int l, int pr, int i, boolean[] j) {
        this.offset = o;
        this.maxLength = m;
        this.limit = l;
        // Integer arithmetic, multiplying before dividing: m=20, l=60, pr=50 give 20 + 40*50/100 =
        // 40. A large range times pr can overflow int.
        currentValue = maxLength + (limit - maxLength) * pr / 100;

        emitOffset(offset, currentValue, i, j);
    }

    /**
     * Sets the current process value.
     */
    public void updateCurrent(int c, int i, boolean[] j) {
        this.currentValue = c;
        emitOffset(offset, currentValue, i, j);
    }

    /**
     * Emit a current progress event with new offset.
     */
    public void updateOffset(long off, int i, boolean[] j) {
        // The new offset is only passed on; the stored offset is left unchanged.
        emitOffset(off, currentValue, i, j);
    }

    /**
     * Set input data.
     * @param s the input as a string
     */
    public void setInputStream(String s) {
        setInputData(s);
    }

    /**
     * Gets the input data.
     */
    public String getInputText() {
        return getInputData();
    }

    /**
     * Set input source.
     * @param s the input as a string
     */
    public void setInputXml(String s) {
        setInputSource(s);
    }

    /**
     * Logs a descriptive message about the input stream content.
     */
    protected void emitInputInfo() {
        try {
            // A stream with available bytes takes precedence over file and data. Errors from
            // available() are ignored, and the file and data are checked instead.
            if (inputStream != null && inputStream.available() > 0) {
                log("Input source is a stream. " +
                                    "There are " + inputStream.available() + " available bytes.");
                return;
            }
        } catch (Exception ex) { /* proceeding */ }

        if (lengthOf(getInputFile()) > 0) {
            log(concat("Input file is: ", getInputFile()));
        } else if (lengthOf(getInputData()) > 0) {
            log("Input XML is:");
            log(getInputData());
            log("End of Input XML.");
        }
    }

    /**
     * Transforms the input and writes the result to the buffer.
     */
    public void emitTransform(String v, String h, String o, String argument, ByteBuilder buf) {
        // Input shorter than 256 characters and without "<" is set directly; anything else is fed
        // through the pipe. Example: "abc" is set directly, "<a/>" is fed.
        boolean directFromMemory = lengthOf(v) < 256;
        directFromMemory = directFromMemory && !(indexOf(v, "<", 0) >= 0);

        TransformPipe trasformPipe = new TransformPipe();
        trasformPipe.addTransform(h, o,
            preserveWhitespace, normalizeLineEndings, argument);

        if (directFromMemory) {
            trasformPipe.setInput(v);
        } else {
            trasformPipe.feed(v, true);
        }

        buf.setValue(trasformPipe.getOutput());
    }

    /**
     * Reset settings..
     */
    @Override
    public void resetDefaults() {
        // The base defaults are reset first; if that throws, the fields below keep their previous
        // values.
        super.resetDefaults();
        preserveWhitespace = false;
        normalizeLineEndings = true;
        readFromProgressEvent = false;
        writeToProgressEvent = false;

        omitDeclaration = false;
        indent = false;

        logLevel = 1;
        offset = 0;
        currentValue = 0;
        maxLength = 0;
        limit = 0;

        // Registers this instance through addListener on every reset.
        addListener((SettingsListener) this);
    }

    public void reset() {
    }

    // Settings

    /**
     * Splits the transform options into transform type, options and argument.
     */
    private void parseTransform(ByteBuilder transform, ByteBuilder options, ByteBuilder argument) {
        StringList pieces = new StringList();
        transform.clear();
        options.clear();

        // Reads the stored TransformOptions value, not the setting's value, as
        // "type,options,argument"; "t,o,a" fills all three and pieces after the third are ignored.
        // Missing pieces leave their builders untouched, and argument is not cleared here.
        split(transformOptions.getValue(), ",", pieces);
        if (pieces.size() == 0) {
            throw new CipherException(602,
                        "Transform type must not be empty");
        }

        transform.setValue(pieces.getElement(0));

        if (pieces.size() > 1) {
            options.setValue(pieces.getElement(1));
        }
        if (pieces.size() > 2) {
            argument.setValue(pieces.getElement(2));
        }
    }

    /**
     * Creates a new instance with the given configuration objects.
     */
    public TransformSettings(Object config, Object adapterConfig) {
        super(config, adapterConfig);

        try {
            // A CipherException during reset is swallowed. Fields not yet set keep Java defaults
            // (false and 0), so normalizeLineEndings may stay false.
            resetDefaults();
        } catch (CipherException ex1) {
        }
    }

    /**
     * Gets or sets transform settings.
     */
    @Override
    protected String handleSetting(TransformRequest setting)
        throws CipherException {

        // Only setting Transform runs a transform: the setting's value is the input and the output
        // is returned. Getting Transform falls through to the base class.
        if (setting.isNamed("Transform") && !setting.isGet()) {
            ByteBuilder transform = new ByteBuilder();
            ByteBuilder options = new ByteBuilder();
            ByteBuilder argument = new ByteBuilder();

            parseTransform(transform, options, argument);

            // Also rejects an empty first piece, as in ",opts".
            if (transform.length() == 0) {
                throw new CipherException(602,
                        "Transform type must not be empty");
            }

            // Resolves the transform name and writes the result back into the same builder.
            lookupTransform(transform.getValue(), transform);
            emitTransform(setting.getValue(),
                        transform.getValue(), options.getValue(), argument.getValue(), result);
            return result.getValue();

        } else if (setting.isNamed("TransformOptions")) {
            if (setting.isGet()) {
                return transformOptions.getValue();
            } else {
                transformOptions.setValue(setting.getValue());
            }
        }
        else if (setting.isNamed("LogLevel")) {
            if (setting.isGet()) {
                return "" + getLogLevel();
            } else {
                setLogLevel(setting.getIntValue());
            }
        }

        else if (setting.isNamed("PreserveWhitespace")) {
            if (setting.isGet()) {
                return "" + isPreserveWhitespace();
            } else {
                setPreserveWhitespace(setting.getBoolValue());
            }
        }

        else if (setting.isNamed("NormalizeLineEndings")) {
            if (setting.isGet()) {
                return "" + isNormalizeLineEndings();
            } else {
                setNormalizeLineEndings(setting.getBoolValue());
            }
        }

        else if (setting.isNamed("ReadFromProgressEvent")) {
            if (setting.isGet()) {
                return "" + isReadFromProgressEvent();
            } else {
                setReadFromProgressEvent(setting.getBoolValue());
            }
        }

        else if (setting.isNamed("WriteToProgressEvent")) {
            if (setting.isGet()) {
                return "" + isWriteToProgressEvent();
            } else {
                setWriteToProgressEvent(setting.getBoolValue());
            }
        }

        else {
            // Unknown names go to the base class. Names handled here return "" when set.
            return super.handleSetting(setting);
        }
        return "";
    }
}
