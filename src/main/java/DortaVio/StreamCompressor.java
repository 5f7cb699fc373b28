/*
 * Compressing coder that reads all input bytes, writes them through a CompressingStream to the
 * output, and then records a one-byte properties value. initInput and initOutput must both run
 * before compress. getProperties returns an empty array until compress succeeds.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCompressor extends EncodingCoder {
    private InputStream input;
    private OutputStream output;
    private byte[] result = null;
    private int level = 1;

    public StreamCompressor() {
        super(33L);
    }

    @Override
    public byte[] getProperties() {
        return this.result != null ? this.result : new byte[0];
    }

    public void setLevel(int value) {
        this.level = value;
    }

    @Override
    public void initInput(int mode, InputSource ctx) {
        super.initInput(mode, ctx);
        this.input = ctx.getInputStream();
    }

    @Override
    public void initOutput(int mode, OutputTarget ctx) {
        super.initOutput(mode, ctx);
        this.output = ctx.getOutputStream();
    }

    @Override
    public void compress() throws ArchiveException {
        try {
            CompressionOptions options = new CompressionOptions();
            this.configureBuffer(options);
            // The anonymous sink writes each compressed byte to whatever output stream the coder
            // holds at that moment.
            final CompressingStream encoder = new CompressingStream(new FinishableOutput() {
                @Override
                public void write(int value) throws IOException {
                    StreamCompressor.this.output.write(value);
                }
            }, options);
            int block = 1048576;
            byte[] buffer = new byte[block];

            // Input is read in 1 MiB chunks until read returns zero or less.
            while (true) {
                int count = this.input.read(buffer, 0, block);
                if (count <= 0) {
                    break;
                }
                encoder.write(buffer, 0, count);
            }

            // finish is called once all input is written, before the properties byte is recorded.
            encoder.finish();

            this.result = new byte[1];
            if (options.getMode() == 0) {
                this.result[0] = 0;
            } else {
                // The dictionary size is first raised to at least 4096. For example, the level-1
                // size of 262144 is encoded as log2(262143) - 23.
                int dict = Math.max(options.getDictionarySize(), 4096);
                this.result[0] = (byte)(BitMath.log2(dict - 1) - 23);
            }

        }
        catch(IOException ex) {
            throw new ArchiveException(ex);
        }
    }

    private void configureBuffer(CompressionOptions properties) {
        int size = 131072;
        // Levels of 1 or below use 256 KiB, level 2 uses 1 MiB, 3 uses 16 MiB, 4 uses 32 MiB, and
        // any higher level uses 64 MiB. The initial 131072 is always overwritten.
        if (this.level <= 1) {
            size = 262144;
        } else if (this.level == 2) {
            size = 1048576;
        } else if (this.level == 3) {
            size = 16777216;
        } else if (this.level == 4) {
            size = 33554432;
        } else {
            size = 67108864;
        }
        try {
            // An OptionsException from setDictionarySize is ignored.
            properties.setDictionarySize(size);
        } catch (OptionsException ex) {}
    }
}
