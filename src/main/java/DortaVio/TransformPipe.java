/*
 * Chains processors held in a Vector. Input goes to the first processor, setInputForStage passes
 * stage n's text to processor n + 1, and text passed from the last stage gathers in output. The
 * add methods append configured entries, and clear resets both the chain and output. When a parent
 * is present, debugDump writes each processor's output and the final output to the dump.
 */
package DortaVio;

import java.util.Vector;

class TransformPipe extends PipeBase implements DebugDumpable {

    /**
     * Processors in chain order; each is given its position here as its index when added.
     */
    protected Vector processors = new Vector();

    /**
     * Collects the output of the last processor.
     */
    protected ByteBuilder output;

    TransformPipe() {
        super();
        output = new ByteBuilder();
        this.initialize();
    }

    public int getProcessorCount() {
        return this.processors.size();
    }

    public void addProcessor(String processor, int pipeDirection) {
        processors.add(new SettingsBase(null, new Object()));

        SettingsBase x = (SettingsBase) processors.get(this.processors.size() - 1);

        x.setPipe(this);
        x.setParent(this.getParent());
        x.setIndex(this.processors.size() - 1);
        x.setActive(false);
        x.setMode(pipeDirection);
        x.setName(processor);

        // A processor counts as attached only when the pipe already had a parent at the time it
        // was added.
        if (x.getParent() != null) {
            x.setAttached(true);
        }
    }

    public void addTransform(String algorithmName, String algorithmUri, boolean isEncryption, boolean algorithmOutput,
            String prefixesToKeep) {
        this.addTransformWithFlag(algorithmName, algorithmUri, isEncryption, algorithmOutput, prefixesToKeep, false);
    }

    public void addTransformWithFlag(String algorithmName, String algorithmUri, boolean isEncryption,
            boolean algorithmOutput, String prefixesToKeep, boolean enableSecureValidation) {
        processors.add(new TransformSettings(this, new Object()));

        TransformSettings x = (TransformSettings) processors.get(this.processors.size() - 1);

        x.setPipe(this);
        x.setParent(this.getParent());
        x.setIndex(this.processors.size() - 1);
        x.setActive(false);
        x.setAlgorithmUri(algorithmUri);
        // The name is converted after the entry is already in processors. An unsupported name
        // therefore throws CipherException 602 with that entry left in the chain.
        x.setAlgorithmCode(this.toTransformCode(algorithmName));
        x.setDeferred(isEncryption);
        x.setOmitXml(algorithmOutput);
        x.setPrefixes(prefixesToKeep);
        x.setSecureMode(enableSecureValidation);

        if (x.getParent() != null) {
            x.setAttached(true);
        }
    }

    @Override
    public void clear() {
        this.processors.clear();
        this.output.clear();
    }

    public void feed(String data, boolean eof) {
        // With no processors the data is dropped; a dump is written only once eof arrives.
        if (this.processors.size() > 0) {
            ((SettingsBase) this.processors.get(0)).feedInput(data, eof);
        }

        if (eof) {
            this.debugDump();
        }
    }

    public void setInput(String data) {
        // Unlike feed, output is cleared first and the first processor executes immediately; a
        // dump follows every call.
        this.output.clear();

        if (this.processors.size() > 0) {
            SettingsBase p1 = (SettingsBase) processors.get(0);
            p1.setInput(data);
            p1.execute();
        }

        this.debugDump();
    }

    public String getOutput() {
        return this.output.toText();
    }

    public void setInputForStage(int stage, String input) {
        if (stage < this.getProcessorCount() - 1) {
            ((SettingsBase) processors.get(stage + 1)).feedInput(input, false);
        } else {
            this.output.append(input);
        }
    }

    public void clearStage(int stage) {
        // Signals end of input to the next processor by feeding an empty string with eof set; on
        // the last stage it does nothing.
        if (stage < this.getProcessorCount() - 1) {
            ((SettingsBase) processors.get(stage + 1)).feedInput("", true);
        }
    }

    private int toTransformCode(String algorithm) {
        int result = -1;

        ByteBuilder u = new ByteBuilder();

        u.setText(algorithm);

        // Names are tried in this order and the first accepted wins: EXC_C14N 2, EXC_C14N_COMMENTS
        // 3, C14N 0, C14N_COMMENTS 1, C14N11 4, C14N11_COMMENTS 5. Anything else throws
        // CipherException 602 naming the algorithm.
        if (u.consumeIf("EXC_C14N")) {
            result = 2;
        } else if (u.consumeIf("EXC_C14N_COMMENTS")) {
            result = 3;
        } else if (u.consumeIf("C14N")) {
            result = 0;
        } else if (u.consumeIf("C14N_COMMENTS")) {
            result = 1;
        } else if (u.consumeIf("C14N11")) {
            result = 4;
        } else if (u.consumeIf("C14N11_COMMENTS")) {
            result = 5;
        } else {
            ByteBuilder temp = new ByteBuilder();
            temp.setText("The transform method '{0}' is not supported.");
            temp.replaceToken("{0}", algorithm);
            throw new CipherException(602, temp.toText());
        }

        return result;
    }

    protected void debugDump() {
        if (this.getParent() == null) {
            return;
        }

        appendDump(this.format("The pipe contains {0} XML processors.", this.processors.size()));

        for (int i = 0; i < this.processors.size(); i++) {
            SettingsBase p = (SettingsBase) this.processors.get(i);
            appendDump(this.format("Input for processor {0}:", i));
            appendDump(p.getOutput());
            // Each processor's output is reset to empty once dumped, so the next dump holds only
            // new text. The pipe's own output is not reset.
            p.setOutput("");
        }

        appendDump("Output for the last processor:");
        appendDump(this.output.toText());
    }

}
