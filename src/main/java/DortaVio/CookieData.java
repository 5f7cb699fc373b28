package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies kept for a session, by "host___name" (or by name alone).
 */
class CookieData {

    private final Values values = new Values();

    /** The cookies, for reading. */
    public Values read() {
        return values;
    }

    /** The cookies, for changing. */
    public Values edit() {
        return values;
    }

    /** A synchronized map of cookie values by key. */
    static final class Values {
        private final Map<String, String> map = new LinkedHashMap<String, String>();

        public synchronized String get(String key) {
            return map.get(key);
        }

        public synchronized void put(String key, String value) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }

        public synchronized String[] keys() {
            return map.keySet().toArray(new String[map.size()]);
        }
    }
}
