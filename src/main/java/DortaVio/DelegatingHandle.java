/*
 * Wraps a HandleCore and forwards property reads, writes and operations to it. It turns the core's
 * checked AsnException into an unchecked SocketErrorException. The core is built with this object
 * as its event target. Its onData, onStatus and onComplete callbacks are relayed to an optional
 * ParseEventSink, which can be replaced at any time. The core's owner is this handle when no owner
 * is given.
 */
package DortaVio;

public class DelegatingHandle implements HandleEvents {
	private HandleCore delegate = null;
	private ParseEventSink listener = null;

	public DelegatingHandle() {
		this(null);
	}
	public DelegatingHandle(ParseEventSink listener) {
		this(listener, null);
	}
	public DelegatingHandle(ParseEventSink listener, Object owner) {
		this.listener = listener;
		try {
			// The defaults are applied while initializing is true, and the flag is reset after
			// they are set. An AsnException raised while applying them is ignored.
			delegate = new HandleCore(this, owner == null ? this : owner);
			delegate.initializing = true; // set while the initial values are applied
			delegate.setActive(false);
			delegate.setLimit(0);
			delegate.setName("");
			delegate.setCount(0);
			delegate.setIndex(0);
		}
		catch(AsnException ae) {}
		delegate.initializing = false;
	}

	/**
	 * Can be called at any time to redirect later callbacks, or to silence them by passing null.
	 */
	public void setListener(ParseEventSink listener) { this.listener = listener; }

	public boolean isEnabled() { return delegate.isEnabled(); }
	public void setEnabled(boolean newEnabled) {
		try { delegate.setEnabled(newEnabled); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public boolean isLocked() { return delegate.isLocked(); }
	public void setLocked(boolean newLocked) {
		try { delegate.setLocked(newLocked); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public void setData(byte[] newData) {
		try {
			// The array is cloned so later changes by the caller do not reach the core; a null
			// array is passed through as null.
			delegate.setData(newData != null ? newData.clone() : null);
		}
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}
	public void setDataRange(byte[] data, int index, int count) {
		try { delegate.setData(StringUtils.copyRange(data, index, count)); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}
	public void setText(String newText) {
		// The text is encoded with the core's current charset, so the same string can give
		// different bytes if that charset changes.
		try { delegate.setData(StringUtils.getBytes(newText, delegate.getCharset())); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public boolean isTrimmed() { return delegate.isTrimmed(); }
	public void setTrimmed(boolean newTrimmed) {
		try { delegate.setTrimmed(newTrimmed); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public String getLabel() { return delegate.getLabel(); }
	public void setLabel(String newLabel) {
		try { delegate.setLabel(newLabel); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public int getLength() { return delegate.getLength(); }
	public void setLimit(int newLimit) {
		try { delegate.setLimit(newLimit); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public String getName() { return delegate.getName(); }
	public void setName(String newName) {
		try { delegate.setName(newName); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public int getCount() { return delegate.getCount(); }
	public void setCount(int newCount) {
		try { delegate.setCount(newCount); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public int getIndex() { return delegate.getIndex(); }
	public void setIndex(int newIndex) {
		try { delegate.setIndex(newIndex); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public String formatText(String text)
	{
		try { return delegate.formatText(text); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public void reset() {
		try { delegate.reset(); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}
	public void finish() {
		try { delegate.finish(); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	public void append(byte[] data) {
		try { delegate.append(data); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}
	public void flush() {
		// Unlike the other methods, flush checks for a null delegate and then does nothing.
		try { if(delegate != null) delegate.flush(); }
		catch(AsnException ae) { throw new SocketErrorException(ae); }
	}

	/**
	 * Events that arrive while no listener is set are dropped.
	 */
	public void onData(byte[] data, String attrname, int count) {
		if(listener != null)
			listener.onBytes(data, attrname, count);
	}
	public void onStatus(int statusType, String text) {
		if(listener != null)
			listener.onStatus(statusType, text);
	}
	public void onComplete() {
		if(listener != null)
			listener.onComplete();
	}
}
