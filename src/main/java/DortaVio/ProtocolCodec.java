/*
 * Encodes and decodes a field of width 48 made of an extension-id header, an optional part of
 * width 1 that is used only when enabled, and a trailer. Writing assembles the parts in a separate
 * BitWriter and applies the width before appending its bytes. Reading stops early when the header
 * or the trailer is absent. The flag that enables the optional part is read only on the first read
 * that gets past the header.
 */
package DortaVio;

class ProtocolCodec extends FieldCodec {
	ExtensionIdCodec header;
	FieldCodec optionalPart;
	TrailerCodec trailer;
	private boolean flagRead;
	
	public ProtocolCodec() {
		this.header = new ExtensionIdCodec();
		this.optionalPart = new FieldCodec();
		this.trailer = new TrailerCodec();
		this.flagRead = false;
		this.width = 48;
		this.optionalPart.setWidth(1);
	}
	
	@Override
	public void write(BitWriter results) throws CipherStateException {
		BitWriter element = new BitWriter();
		this.header.write(element);
		if (this.optionalPart.isEnabled()) {
			this.optionalPart.write(element);
		}
		this.trailer.write(element);
		element.writeWidth(this.width);
		results.write(element.toBytes());
	}
	
	@Override
	protected int read(final byte[] data, int pos) {
		pos = this.header.decode(data, pos);
		if (!this.header.present) {
			return pos;
		}
		// Once the flag has been read, later reads keep its result. At the end of the data the
		// flag is left unread, and the optional part keeps its current state.
		if (!this.flagRead) {
			if (pos >= data.length) {
				return pos;
			}
			this.readHeaderFlag(data, pos);
		}
		if (this.optionalPart.isEnabled()) {
			pos = this.optionalPart.decode(data, pos);
		}
		pos = this.trailer.decode(data, pos);
		if (!this.trailer.present) {
			return pos;
		}
		return this.readTrailer(data, pos);
	}
	
	private void readHeaderFlag(final byte[] data, final int pos) {
		final int flag = this.readFlagValue(data, pos);
		if (flag == 1) {
			this.optionalPart.setEnabled(true);
		} else {
			this.optionalPart.setEnabled(false);
		}
		this.flagRead = true;
	}
}
