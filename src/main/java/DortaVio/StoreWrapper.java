package DortaVio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Exposes a store object of an external provider (any object with getProperty,
 * setProperty, setIntProperty, removeProperty and hasProperty methods) as a
 * {@link PropertyStore}, calling its methods by reflection.
 */
class StoreWrapper implements PropertyStore {

    private final Object store;

    StoreWrapper(Object store) {
        this.store = store;
    }

    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = store.getClass().getMethod(name, types);
        try {
            return m.invoke(store, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    public String getProperty(String key) throws Exception {
        Object v = call("getProperty", new Class<?>[] { String.class }, key);
        return v == null ? null : v.toString();
    }

    public void setProperty(String key, String value) throws Exception {
        call("setProperty", new Class<?>[] { String.class, String.class }, key, value);
    }

    public void setIntProperty(String key, int value) throws Exception {
        call("setIntProperty", new Class<?>[] { String.class, int.class }, key, value);
    }

    public void removeProperty(String key) throws Exception {
        call("removeProperty", new Class<?>[] { String.class }, key);
    }

    public boolean hasProperty(String key) throws Exception {
        Object v = call("hasProperty", new Class<?>[] { String.class }, key);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }
}
