package DortaVio;

/**
 * Reads and writes a header, a footer and optional options, followed by the body.
 *
 */
class ChainedDecoder extends BaseSequence {
    //==========================================================================
    //======================== Public fields ===================================
    //==========================================================================
    HeaderWriter headerWriter = new HeaderWriter();
    FooterWriter footerWriter = new FooterWriter();
    OptionWriter optionWriter = new OptionWriter();

    //==========================================================================
    //======================== Constructor =====================================
    //==========================================================================
    public ChainedDecoder(){
		// The same headerSize is written as the last int of write.
		this.headerSize = 48;
    }

    /**
     * Writes the whole header to the output.
     *
     * @param writer BinaryWriter2.
     * @throws WriteException
     */
    @Override
    public void write(BinaryWriter2 writer)  throws WriteException {
        // Writes into a temporary writer so the target receives the whole header in one call.
        BinaryWriter2 w = new BinaryWriter2();
        headerWriter.write(w);
        footerWriter.write(w);
        // Options are written only when enabled, mirroring the check in parseFrom.
        if (optionWriter.hasOptions()) {
            optionWriter.write(w);
        }
        w.writeInt(headerSize);
        writer.write(w.toBytes());
    }
    
    /**
     * The flag byte is read once per instance, and later calls skip it.
     */
    private boolean keyChecked = false;

    /**
     * Parses the header and the footer, reads the flag byte once, then the
     * options if enabled and the body. Stops early where a part is incomplete.
     *
     * @return the offset after the parsed data.
     */
    @Override
    protected int parseFrom(byte[] input, int offset) {
        offset = headerWriter.parse(input, offset);
        // An incomplete part returns its offset so a later call can continue once more data has
        // arrived.
        if (!headerWriter.complete) {
            return offset;
        }
        offset = footerWriter.parse(input, offset);
        if (!footerWriter.complete) {
            return offset;
        }

        if (!keyChecked) {
            // With no byte left, keyChecked stays false and the flag is read on a later call.
            if (offset >= input.length) {
                return offset;
            }

            // offset is not advanced past the flag byte here.
            readFlagByte(input, offset);
        }
        if (optionWriter.hasOptions()) {
            offset = optionWriter.parse(input, offset);
        }
        return decodeBody(input, offset);
    }

    /**
     * Reads the flag byte; a value of 2 enables the options.
     */
    private void readFlagByte(byte[] input, int offset) {
        optionWriter.setEnabled(readByte(input, offset) == 2);
        keyChecked = true;
    }
}
