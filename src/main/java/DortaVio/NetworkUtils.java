/*
 * Wraps JDK calls for time, array copying, monitors, host lookup, maps and sockets so callers use
 * one set of static helpers. Lookup failures are rethrown as CipherStateException.
 */
package DortaVio;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetworkUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void copyBytes(byte[] source, int srcPos, byte[] target, int destPos, int length) {
        System.arraycopy(source, srcPos, target, destPos, length);
    }

    public static Thread currentThread() {
        return Thread.currentThread();
    }

    /**
     * The caller must hold obj's monitor, or Object.notifyAll throws IllegalMonitorStateException;
     * the same applies to waitFor.
     */
    public static void notifyWaiters(Object obj) {
        obj.notifyAll();
    }

    /**
     * An interrupt ends the wait early and returns normally, so callers must recheck their
     * condition.
     */
    public static void waitFor(Object obj, int timeout) {
        try {
            obj.wait(timeout);
        } catch (InterruptedException e) {
        }
    }

    public static String localHostName() throws CipherStateException {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new CipherStateException(e);
        }
    }

    public static boolean isIPv6(InetAddress addr) {
        return addr instanceof Inet6Address;
    }

    /**
     * Returns the first resolved address of the preferred family, IPv6 or IPv4, and throws when
     * none of that family exists rather than falling back to the other family.
     */
    public static InetAddress resolveAddress(String host, boolean preferIPv6) {
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            throw new CipherStateException(e);
        }
        for (int i = 0; i < addresses.length; i++) {
            if (preferIPv6 && isIPv6(addresses[i])) {
                return addresses[i];
            }
            if (!preferIPv6 && !isIPv6(addresses[i])) {
                return addresses[i];
            }
        }
        throw new CipherStateException(0, "Could not detect an IPv" + (preferIPv6 ? "6" : "4") + " address for hostname \"" + host + "\".");
    }

    public static String resolveHostAddress(String host, boolean preferIPv6) throws CipherStateException {
        return resolveAddress(host, preferIPv6).getHostAddress();
    }

    public static Object mapGet(Map map, Object key) {
        return map.get(key);
    }

    public static void mapPut(Map map, Object key, Object value) {
        map.put(key, value);
    }

    /**
     * A Hashtable is cloned first so the key iterator runs over a snapshot and is not affected by
     * later changes to the original map.
     */
    public static ObjectIterator keysOf(Map map) {
        if (map instanceof Hashtable) {
            map = (Map) ((Hashtable) map).clone();
        }
        return iteratorOf(map.keySet());
    }

    public static ObjectIterator iteratorOf(Collection collection) {
        return new CollectionIterator(collection.iterator());
    }

    public static int mapSize(Map map) {
        return map.size();
    }

    /**
     * A child starting with a slash or backslash is returned as is. Otherwise both parts are
     * normalised to '/', one '/' is put between them, and every '/' is replaced by File.separator.
     * For example, "a\b" and "c" give "a\b\c" on Windows and "a/b/c" elsewhere.
     */
    public static String joinPath(String parent, String child) {
        if (parent == null || parent.length() == 0) {
            return child;
        }
        if (child == null || child.length() == 0) {
            return parent;
        }
        if (child.startsWith("\\") || child.startsWith("/")) {
            return child;
        }
        String separator = File.separator;
        String parent2 = parent.replaceAll("\\\\", "/");
        String child2 = child.replaceAll("\\\\", "/");
        if (!parent2.endsWith("/")) {
            parent2 = parent2 + "/";
        }
        // The separator is itself escaped because replaceAll treats a backslash in the replacement
        // string as an escape character.
        return (parent2 + child2).replaceAll("/", separator.replaceAll("\\\\", "\\\\\\\\"));
    }

    public static String remoteHost(Socket socket) {
        if (socket == null) {
            return "";
        }
        return socket.getInetAddress().getHostAddress();
    }

    public static int remotePort(Socket socket) {
        if (socket == null) {
            return 0;
        }
        return socket.getPort();
    }

    /**
     * An unsupported encoding name falls back to the platform default charset instead of failing.
     */
    public static BufferedReader openReader(InputStream stream, String encoding) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(stream, encoding);
        } catch (UnsupportedEncodingException e) {
            inputStreamReader = new InputStreamReader(stream);
        }
        return new BufferedReader(inputStreamReader);
    }
}
