/*
 * Finds a public method of targetClass by name and argument count, and caches each hit under a
 * "name:count" key.
 */
package DortaVio;

import java.lang.reflect.Method;
import java.util.Hashtable;

class MethodResolver {
    public Class targetClass;
    public String functionName;
    public String description;
    private Hashtable methodCache = null;

    public MethodResolver() {
    }

    /**
     * Only values.length is used, so values must not be null. The first public method with that
     * name and count wins, in getMethods order; for "add" with two values, add(QueryContext2,
     * String, String) matches and is cached as "add:2". Misses are not cached and rescan every
     * time.
     */
    public Method findMethod(String name, String[] values) {
        if(this.methodCache == null) {
            this.methodCache = new Hashtable();
        }

        if(this.targetClass == null) {
            return null;
        } else {
            String mapKey = name + ":" + values.length;
            if(this.methodCache.containsKey(mapKey)) {
                return (Method)this.methodCache.get(mapKey);
            } else {
                Method[] minfos = this.targetClass.getMethods();

                for(int i = 0; i < minfos.length; ++i) {
                    Method m = minfos[i];
                    if(m.getName().equals(name)) {
                        Class[] pc = m.getParameterTypes();
                        int reqParams;
                        reqParams = pc.length;
                        // a leading context parameter is not counted
                        if(pc.length >= 1 && pc[0].equals(QueryContext2.class)) {
                            reqParams--;
                        }

                        if(reqParams == values.length) {
                            this.methodCache.put(mapKey, m);
                            return m;
                        }
                    }
                }

                return null;
            }
        }
    }
}
