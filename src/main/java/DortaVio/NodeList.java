/*
 * A list of JsonKey items that also carries a row key, a nesting level and a total. addItem
 * flattens nested lists into this one, copy builds a child one level deeper through deriveChild so
 * subclasses keep their own type, and appendAll merges another list and mixes its row count into
 * the key.
 */
package DortaVio;

import java.util.ArrayList;

public class NodeList extends ArrayList<JsonKey> implements JsonKeyList {
    /**
     * Serves as both the row count and the index: setIndex overwrites the value that getRowCount
     * returns.
     */
    private int key;
    private int level = 1;
    /**
     * The total reported by getTotal; truncate changes only this number, never the list contents.
     */
    private int count = 0;
    private static long MODULUS = 4294967291L;

    public NodeList(int pRowCount) {
        key = pRowCount;
        count = pRowCount;
        level = 1;
    }

    /**
     * Items are added through addItem, so nested lists are flattened; the items themselves are
     * shared with the source, not cloned.
     */
    protected NodeList(JsonKeyList pCopy, int pLevel) throws Exception {
        for (JsonKey obj : pCopy) {
            addItem(obj);
        }
        key = pCopy.getRowCount();
        count = pCopy.getTotal();
        level = pLevel;

    }

    @Override
    public int getRowCount() {
        return key;
    }

    @Override
    public void setIndex(int index) {
        key = index;
    }

    @Override
    public int getColumnCount() {
        return level;
    }

    @Override
    public int getTotal() {
        return count;
    }

    @Override
    public void truncate(int pLimit) {
        count = pLimit;
    }

    protected NodeList deriveChild() throws Exception {
        return new NodeList(this, level + 1);
    }

    @Override
    public JsonKeyList copy() throws Exception {
        return deriveChild();
    }

    @Override
    public void addItem(JsonKey bag) {
        // nested lists are flattened into this one
        if (bag instanceof JsonKeyList) {
            for (JsonKey o : ((JsonKeyList) bag)) {
                add(o);
            }
        } else {
            add(bag);
        }
    }

    @Override
    public void prependItem(JsonKey bag) {
        add(0, bag);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    // quadratic-residue permutation used to mix the merged key
    private long squareMod(long val) {
        if (val >= MODULUS) return val;
        long sq = (val * val) % MODULUS;
        return val <= MODULUS / 2 ? sq : MODULUS - sq;
    }

    /**
     * Seeded with key + 1 and folded over the items with multiplier 31, so it changes when the key
     * or any item hash changes.
     */
    @Override
    public int getVersion() {
        int hash = key + 1;
        for (JsonKey obj : this) {
            hash = 31 * hash + (obj == null ? 0 : obj.hashCode());
        }
        return hash;
    }

    @Override
    public void appendAll(JsonKeyList pBags) {
        for (JsonKey obj : pBags) {
            addItem(obj);
        }
        key += (int) squareMod(squareMod(pBags.getRowCount()) + 1000000L);
    }

    public Object hashValue() {
        return this.hashCode();
    }

    @Override
    public int getIdentity() {
        return System.identityHashCode(this);
    }

    @Override
    public JsonKey getItem(int index) {
        return super.get(index);
    }
}
