/*
 * Wraps a ValueSet delegate behind unchecked accessors. Each call that can raise CipherException
 * rethrows it as CipherRuntimeException, so callers need no checked handling. The delegate holds a
 * main text and byte value, a default name, two boolean flags and two ByteBlocks, each with four
 * byte slots and two text views. Most methods read or write one slot of the first or second block.
 * Whole byte arrays are cloned before they are stored, so later changes by the caller do not reach
 * the delegate. Status events go to an optional listener, set at construction or later.
 */
package DortaVio;

import java.io.InputStream;

public class DataStreamWrapper implements ValueHolder2 {
    /**
     * Created once in the constructor and used by every accessor; closeResources is the only
     * method that checks it for null.
     */
    private ValueSet delegate;
    /**
     * May stay null, in which case reportEvent drops events.
     */
    private StatusListener2 listener;

    /**
     * Has no listener and no callback, so the delegate receives this wrapper as its callback.
     */
    public DataStreamWrapper() {
        this(null);
    }

    public DataStreamWrapper(StatusListener2 listener) {
        this(listener, null);
    }

    /**
     * A null callback falls back to this wrapper. The ValueSet gets the wrapper as its owner and
     * that object as its callback.
     */
    public DataStreamWrapper(StatusListener2 listener, Object callback) {
        this.delegate = null;
        this.listener = null;
        this.listener = listener;
        try {
            this.delegate = new ValueSet(this, (callback == null ? this : callback));
            // initializing stays true while the defaults below are written. It is reset to false
            // after the try block, also when a CipherException cut the setup short; that exception
            // is swallowed here, unlike in the accessors.
            this.delegate.initializing = true;
            // Defaults are: disabled, empty text, zero-length bytes, empty default name and both
            // flags false.
            this.delegate.setEnabled(false);
            this.delegate.setText("");
            this.delegate.setBytes(new byte[0]);
            this.delegate.setDefaultName("");
            this.delegate.setFlag(false);
            this.delegate.setSecondaryFlag(false);
        } catch (CipherException exception) {
        }
        this.delegate.initializing = false;
    }

    /**
     * Can replace the listener at any time; passing null silences reportEvent.
     */
    public void setListener(StatusListener2 listener) {
        this.listener = listener;
    }

    public String getText() {
        return this.delegate.getText();
    }

    public void setText(String primary) {
        try {
            this.delegate.setText(primary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public byte[] getBytes() {
        return this.delegate.getBytes();
    }

    public void setBytes(byte[] primary) {
        try {
            // A non-null array is cloned so the caller can reuse its buffer, and null is passed
            // through unchanged. The same clone-or-null pattern backs every setter that takes
            // whole arrays.
            this.delegate.setBytes((primary != null) ? (byte[]) primary.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setBytesRange(byte[] primary, int offset, int length) {
        try {
            // Stores the slice that StringUtils.copyRange makes from offset and length instead of
            // the whole array. The same pattern backs every *Range setter.
            this.delegate.setBytes(StringUtils.copyRange(primary, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setEncodedText(String primary) {
        try {
            // Encodes with the delegate's own charset. The part setters ending in Text below use
            // String.getBytes() instead, and so use the platform default charset.
            this.delegate.setBytes(StringUtils.getBytes(primary, this.delegate.getCharset()));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Stores a null first block, while resetPrimary stores an empty ByteBlock. The part accessors
     * from getSecondaryBytes to setQuaternaryText all go through getFirstBlock, so they read and
     * write the block chosen here.
     */
    public void clearPrimary() {
        try {
            this.delegate.setFirstBlock((ByteBlock) null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void resetPrimary() {
        try {
            this.delegate.setFirstBlock(new ByteBlock());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Replaces the whole first block with three cloned parts; setAllParts does the same with four
     * parts.
     */
    public void setPrimaryParts(byte[] a, byte[] b, byte[] c) {
        try {
            this.delegate.setFirstBlock(new ByteBlock(
                            (a != null) ? (byte[]) a.clone() : null,
                            (b != null) ? (byte[]) b.clone() : null,
                            (c != null) ? (byte[]) c.clone() : null));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setAllParts(byte[] a, byte[] b, byte[] c, byte[] d) {
        try {
            this.delegate.setFirstBlock(new ByteBlock(
                            (a != null) ? (byte[]) a.clone() : null,
                            (b != null) ? (byte[]) b.clone() : null,
                            (c != null) ? (byte[]) c.clone() : null,
                            (d != null) ? (byte[]) d.clone() : null));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot one of the first block; the next three setters write that same slot.
     */
    public byte[] getSecondaryBytes() {
        return this.delegate.getFirstBlock().getFirst();
    }

    public void setSecondaryBytes(byte[] secondary) {
        try {
            this.delegate.getFirstBlock().setFirst((secondary != null) ? (byte[]) secondary.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setSecondaryBytesRange(byte[] secondary, int offset, int length) {
        try {
            this.delegate.getFirstBlock().setFirst(StringUtils.copyRange(secondary, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setSecondaryText(String secondary) {
        try {
            // A null string throws NullPointerException here before the delegate is reached. That
            // exception is not wrapped, because only CipherException is caught.
            this.delegate.getFirstBlock().setFirst(secondary.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot two of the first block, which setTertiaryBytes, setTertiaryBytesRange and
     * setTertiaryText write.
     */
    public byte[] getTertiaryBytes() {
        return this.delegate.getFirstBlock().getSecond();
    }

    public void setTertiaryBytes(byte[] tertiary) {
        try {
            this.delegate.getFirstBlock().setSecond((tertiary != null) ? (byte[]) tertiary.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setTertiaryBytesRange(byte[] tertiary, int offset, int length) {
        try {
            this.delegate.getFirstBlock().setSecond(StringUtils.copyRange(tertiary, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setTertiaryText(String primary) {
        try {
            this.delegate.getFirstBlock().setSecond(primary.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Returns the block's getSecondText view; setSecondaryEncodedText is its paired setter.
     */
    public String getSecondaryText() {
        return this.delegate.getFirstBlock().getSecondText();
    }

    public void setSecondaryEncodedText(String primary) {
        try {
            this.delegate.getFirstBlock().setSecondText(primary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Returns the block's getFirstText view; setSecondaryTextAlt is its paired setter.
     */
    public String getSecondaryEncodedText() {
        return this.delegate.getFirstBlock().getFirstText();
    }

    public void setSecondaryTextAlt(String secondary) {
        try {
            this.delegate.getFirstBlock().setFirstText(secondary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot three of the first block.
     */
    public byte[] getTertiaryTail() {
        return this.delegate.getFirstBlock().getThird();
    }

    public void setTertiaryTail(byte[] tail) {
        try {
            this.delegate.getFirstBlock().setThird((tail != null) ? (byte[]) tail.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setTertiaryTailRange(byte[] tail, int offset, int length) {
        try {
            this.delegate.getFirstBlock().setThird(StringUtils.copyRange(tail, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setTertiaryTailText(String tail) {
        try {
            this.delegate.getFirstBlock().setThird(tail.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot four of the first block, which setAllParts or the three setters below fill.
     */
    public byte[] getQuaternaryBytes() {
        return this.delegate.getFirstBlock().getFourth();
    }

    public void setQuaternaryBytes(byte[] quaternary) {
        try {
            this.delegate.getFirstBlock().setFourth((quaternary != null) ? (byte[]) quaternary.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setQuaternaryBytesRange(byte[] quaternary, int offset, int length) {
        try {
            this.delegate.getFirstBlock().setFourth(StringUtils.copyRange(quaternary, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setQuaternaryText(String quaternary) {
        try {
            this.delegate.getFirstBlock().setFourth(quaternary.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Returns the default name kept by the delegate. getDefaultBytes reads a separate delegate
     * value that no method in this class sets.
     */
    public String getDefaultName() {
        return this.delegate.getDefaultName();
    }

    public void setDefaultName(String tertiary) {
        try {
            this.delegate.setDefaultName(tertiary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public byte[] getDefaultBytes() {
        return this.delegate.getDefaultBytes();
    }

    /**
     * Reads the first of the two delegate flags; both flags start false after construction.
     */
    public boolean isFlagSet() {
        return this.delegate.isFlagSet();
    }

    public void setFlag(boolean flag) {
        try {
            this.delegate.setFlag(flag);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * From here the clear, reset and set methods mirror the first-block ones but act on the second
     * block. The accessors from getPrimaryTail to setPrimaryDigestTailText all use that second
     * block.
     */
    public void clearFlagState() {
        try {
            this.delegate.setSecondBlock((ByteBlock) null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void resetFlagState() {
        try {
            this.delegate.setSecondBlock(new ByteBlock());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setSecondaryParts(byte[] a, byte[] b, byte[] c) {
        try {
            this.delegate.setSecondBlock(new ByteBlock(
                            (a != null) ? (byte[]) a.clone() : null,
                            (b != null) ? (byte[]) b.clone() : null,
                            (c != null) ? (byte[]) c.clone() : null));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setSecondaryAllParts(byte[] a, byte[] b, byte[] c, byte[] d) {
        try {
            this.delegate.setSecondBlock(new ByteBlock(
                            (a != null) ? (byte[]) a.clone() : null,
                            (b != null) ? (byte[]) b.clone() : null,
                            (c != null) ? (byte[]) c.clone() : null,
                            (d != null) ? (byte[]) d.clone() : null));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot one of the second block.
     */
    public byte[] getPrimaryTail() {
        return this.delegate.getSecondBlock().getFirst();
    }

    public void setPrimaryTail(byte[] tail) {
        try {
            this.delegate.getSecondBlock().setFirst((tail != null) ? (byte[]) tail.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryTailRange(byte[] tail, int offset, int length) {
        try {
            this.delegate.getSecondBlock().setFirst(StringUtils.copyRange(tail, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryTailText(String tail) {
        try {
            this.delegate.getSecondBlock().setFirst(tail.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot two of the second block.
     */
    public byte[] getPrimaryEncoded() {
        return this.delegate.getSecondBlock().getSecond();
    }

    public void setPrimaryEncoded(byte[] encoded) {
        try {
            this.delegate.getSecondBlock().setSecond((encoded != null) ? (byte[]) encoded.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryEncodedRange(byte[] encoded, int offset, int length) {
        try {
            this.delegate.getSecondBlock().setSecond(StringUtils.copyRange(encoded, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryEncodedText(String encoded) {
        try {
            this.delegate.getSecondBlock().setSecond(encoded.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * These are the text views of the second block. getPrimaryEncodedText pairs with
     * setPrimaryEncodedAlt, and getPrimaryDigest pairs with setPrimaryDigest.
     */
    public String getPrimaryEncodedText() {
        return this.delegate.getSecondBlock().getSecondText();
    }

    public void setPrimaryEncodedAlt(String primary) {
        try {
            this.delegate.getSecondBlock().setSecondText(primary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public String getPrimaryDigest() {
        return this.delegate.getSecondBlock().getFirstText();
    }

    public void setPrimaryDigest(String digest) {
        try {
            this.delegate.getSecondBlock().setFirstText(digest);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot three of the second block.
     */
    public byte[] getPrimaryDigestBytes() {
        return this.delegate.getSecondBlock().getThird();
    }

    public void setPrimaryDigestBytes(byte[] digest) {
        try {
            this.delegate.getSecondBlock().setThird((digest != null) ? (byte[]) digest.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryDigestRange(byte[] digest, int offset, int length) {
        try {
            this.delegate.getSecondBlock().setThird(StringUtils.copyRange(digest, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryDigestText(String digest) {
        try {
            this.delegate.getSecondBlock().setThird(digest.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads slot four of the second block.
     */
    public byte[] getPrimaryDigestTail() {
        return this.delegate.getSecondBlock().getFourth();
    }

    public void setPrimaryDigestTail(byte[] tail) {
        try {
            this.delegate.getSecondBlock().setFourth((tail != null) ? (byte[]) tail.clone() : null);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryDigestTailRange(byte[] tail, int offset, int length) {
        try {
            this.delegate.getSecondBlock().setFourth(StringUtils.copyRange(tail, offset, length));
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void setPrimaryDigestTailText(String tail) {
        try {
            this.delegate.getSecondBlock().setFourth(tail.getBytes());
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Reads the second delegate flag, which is separate from isFlagSet.
     */
    public boolean isSecondaryFlagSet() {
        return this.delegate.isSecondaryFlagSet();
    }

    public void setSecondaryFlag(boolean secondary) {
        try {
            this.delegate.setSecondaryFlag(secondary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Returns the delegate's translation of the string. A CipherException comes out as
     * CipherRuntimeException, as in the setters.
     */
    public String translateText(String primary) {
        try {
            return this.delegate.translate(primary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * commitChanges, rollbackChanges, beginChanges and endChanges only forward to the delegate
     * with the same exception wrapping. Nothing here enforces an order among them.
     */
    public void commitChanges() {
        try {
            this.delegate.commitChanges();
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void rollbackChanges() {
        try {
            this.delegate.rollbackChanges();
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void beginChanges() {
        try {
            this.delegate.beginChanges();
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    public void endChanges() {
        try {
            this.delegate.endChanges();
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Passes the stream on as it is; this wrapper neither reads nor closes it.
     */
    public void setStream(InputStream primary) {
        try {
            this.delegate.setStream(primary);
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Nothing here clears the delegate field, so later accessor calls still reach the same
     * delegate.
     */
    public void closeResources() {
        try {
            if (this.delegate != null)
                this.delegate.closeResources();
        } catch (CipherException exception) {
            throw new CipherRuntimeException(exception);
        }
    }

    /**
     * Calls the listener's onStatus only when a listener is set; otherwise the event is dropped
     * without notice.
     */
    public void reportEvent(int id, String description) {
        if (this.listener != null)
            this.listener.onStatus(id, description);
    }
}
