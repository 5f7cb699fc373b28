/*
 * Creates, copies and lists result rows. Each row is a RequestLogEntry over its own ParameterSet
 * and is marked active.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DocumentUtils {
    public static PropertyBag newResult() {
        ParameterSet parameterSet = new ParameterSet();
        RequestLogEntry rd = new RequestLogEntry(parameterSet);
        rd.setActive(true);
        return rd;
    }

    public static PropertyBag copyResult(PropertyBag source) throws SqlException {
        ParameterSet parameterSet = new ParameterSet();
        RequestLogEntry sourceRd = (RequestLogEntry) source;
        // Copies the source's parameters into a newly created set. The source must be a
        // RequestLogEntry, or the cast throws ClassCastException.
        parameterSet.copyFrom(sourceRd.getParameters(), true);
        RequestLogEntry targetRd = new RequestLogEntry(parameterSet);
        targetRd.setActive(true);
        return targetRd;
    }

    /**
     * Keeps the vector's order and casts each element, so an element that is not a PropertyBag
     * throws ClassCastException.
     */
    public static List<PropertyBag> toList(Vector dids) {
        List<PropertyBag> list = new ArrayList<PropertyBag>();
        for (int i = 0; i < dids.size(); i++) {
            list.add((PropertyBag) dids.get(i));
        }
        return list;
    }
}
