package DortaVio;

import java.util.HashMap;

/**
 * Byte arrays kept by name.
 */
class ByteArrayStore {
	private HashMap<String, byte[]> items = new HashMap<String, byte[]>();

	public void put(String key, byte[] data) {
		items.put(key, data);
	}

	public byte[] get(String key) {
		return items.get(key);
	}

	public void remove(String key) {
		items.remove(key);
	}
}
