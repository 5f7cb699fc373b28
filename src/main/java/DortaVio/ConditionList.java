/*
 * List of range filters with helpers to pick filters that pass a constant and to reconcile filters
 * on nested nodes. resolveConflicts splits the filters into non-nested and nested ones. When two
 * or more are nested, it sorts them and combines each with the running result, collecting what the
 * combinations produce.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

class ConditionList extends ArrayList<RangeFilter> {

    public ConditionList filter(Value constant) {
        // Returns null rather than an empty list when no filter passes isAtLeast, so callers must
        // check for null.
        ConditionList res = null;
        Iterator<RangeFilter> iter = iterator();
        while (iter.hasNext()) {
            RangeFilter cond = iter.next();
            if (!cond.isAtLeast(constant)) continue;
            if (res == null) res = new ConditionList();
            res.add(cond);
        }
        return res;
    }

    private void sort() {
        if (size() < 2) return;

        // Filters that ORDER treats as equal collapse into one TreeMap entry, so sorting can
        // shrink the list; this is why resolveConflicts re-checks the size afterwards.
        TreeMap sort = new TreeMap(RangeFilter.ORDER);
        Iterator iter = iterator();
        while (iter.hasNext()) {
            RangeFilter cond = (RangeFilter) iter.next();
            sort.put(cond, cond);
        }

        clear();

        iter = sort.values().iterator();
        while (iter.hasNext()) {
            RangeFilter cond = (RangeFilter) iter.next();
            add(cond);
        }
    }

    public ConditionList resolveConflicts(QueryNode where, TableMetaCache metaSource) throws Exception {
        if (metaSource != null)
            where.attach(metaSource);

        ConditionList res = null;

        ConditionList nestedItems = null;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            RangeFilter cond = (RangeFilter) iter.next();
            if (cond.getNode().isNested()) {
                if (nestedItems == null)
                    nestedItems = new ConditionList();
                nestedItems.add(cond);
            } else {
                if (res == null) res = new ConditionList();
                res.add(cond);
            }
        }

        // With fewer than two nested filters there is nothing to combine, and the list itself is
        // returned.
        if (nestedItems != null && nestedItems.size() >= 2) {
            if (res == null) res = new ConditionList();

            nestedItems.sort();
            if (nestedItems.size() < 2) {
                for (RangeFilter cond: nestedItems)
                    res.add(cond);
                return res;
            }

            HashSet set = new HashSet();
            RangeFilter cond1 = nestedItems.get(0);
            RangeFilter cond2;
            for(int i=1; i< nestedItems.size(); i++) {
                cond2 = nestedItems.get(i);
                RangeFilter[] pair = cond2.combine(cond1, where.getSession());
                // A null pair makes the whole method return null. An empty pair clears all
                // collected filters and returns the empty list.
                if (pair == null)
                    return null;
                if (pair.length == 0) {
                    res.clear();
                    return res;
                }

                for (RangeFilter cond: pair) {
                    cond1 =cond;
                    set.add(cond);
                }

                // When a combination returns two filters, the next step starts again from cond2;
                // with one filter, that result becomes cond1.
                if (pair.length > 1)
                    cond1 = cond2;
            }

            // The HashSet drops duplicate results, and its iteration order decides the order in
            // which they are appended.
            iter = set.iterator();
            while (iter.hasNext()) {
                res.add((RangeFilter)iter.next());
            }

            return res;
        }

        return this;
    }
}
