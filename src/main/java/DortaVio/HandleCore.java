package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Engine of a data handle: collects data, delivers it in blocks of at most
 * limit bytes (0 for one block) to its events, and counts the blocks delivered.
 * A locked handle refuses changes; a disabled handle delivers nothing.
 */
class HandleCore {
	private final HandleEvents events;
	private final Object owner;

	/** Set while the initial values are applied. */
	boolean initializing = false;

	private boolean active = false;
	private boolean enabled = true;
	private boolean locked = false;
	private boolean trimmed = false;
	private String label = "";
	private String name = "";
	private String charset = "UTF-8";
	private int limit = 0;
	private int count = 0;
	private int index = 0;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();

	public HandleCore(HandleEvents events, Object owner) {
		this.events = events;
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	private void checkUnlocked() {
		if (locked && !initializing) {
			throw new AsnException(120, "The handle is locked.");
		}
	}

	public boolean isActive() {
		return active;
	}

	/** Starts (true) or stops (false) the handle; stopping delivers the pending data. */
	public void setActive(boolean active) {
		if (this.active && !active) {
			flush();
		}
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isTrimmed() {
		return trimmed;
	}

	public void setTrimmed(boolean trimmed) {
		checkUnlocked();
		this.trimmed = trimmed;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		checkUnlocked();
		this.label = label == null ? "" : label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		checkUnlocked();
		this.name = name == null ? "" : name;
	}

	public String getCharset() {
		return charset;
	}

	public int getLength() {
		return data.size();
	}

	public void setLimit(int limit) {
		checkUnlocked();
		if (limit < 0) {
			throw new AsnException(121, "Invalid limit: " + limit);
		}
		this.limit = limit;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		checkUnlocked();
		if (count < 0) {
			throw new AsnException(121, "Invalid count: " + count);
		}
		this.count = count;
		if (index > count) {
			index = count;
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		if (index < 0 || index > count) {
			throw new AsnException(122, "Index out of range: " + index);
		}
		this.index = index;
	}

	/** Replaces the pending data. */
	public void setData(byte[] value) {
		checkUnlocked();
		data.reset();
		if (value != null) {
			append(value);
		}
	}

	/** Adds data; full blocks are delivered at once. */
	public void append(byte[] value) {
		checkUnlocked();
		data.write(value, 0, value.length);
		if (limit > 0) {
			while (data.size() >= limit) {
				byte[] all = data.toByteArray();
				byte[] block = new byte[limit];
				System.arraycopy(all, 0, block, 0, limit);
				data.reset();
				data.write(all, limit, all.length - limit);
				deliver(block);
			}
		}
	}

	/** The text with the handle's label before it, trimmed if the handle trims. */
	public String formatText(String text) {
		String s = text == null ? "" : text;
		if (trimmed) {
			s = s.trim();
		}
		return label.length() > 0 ? label + ": " + s : s;
	}

	/** Delivers the pending data. */
	public void flush() {
		if (data.size() > 0) {
			byte[] block = data.toByteArray();
			data.reset();
			deliver(block);
		}
	}

	/** Delivers the pending data and reports the end. */
	public void finish() {
		flush();
		if (enabled) {
			events.onComplete();
		}
	}

	/** Drops the pending data and the block count. */
	public void reset() {
		checkUnlocked();
		data.reset();
		count = 0;
		index = 0;
		if (enabled) {
			events.onStatus(0, "Reset.");
		}
	}

	private void deliver(byte[] block) {
		if (trimmed) {
			block = new String(block, Charset.forName(charset)).trim().getBytes(Charset.forName(charset));
		}
		count++;
		index = count;
		if (enabled) {
			events.onData(block, name, count);
		}
	}
}
