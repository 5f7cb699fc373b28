/*
 * Keeps one candidate per table reference. addValue folds new candidates into an existing one
 * using Value.ValuePropagation, and getValue normalizes the stored candidate, resolves it against
 * a hint and can attach it to a parent. merge and combine accept null on either side and return
 * null only when both are null.
 */
package DortaVio;

import java.util.HashMap;

/**
 * Maps table references to candidate values.
 */
public class ValueMap
        extends HashMap<TableRef2, ValueCandidate>
{

    /**
     * Merges two candidates, starting from the left one when it is present.
     */
    public static ValueCandidate merge(ValueCandidate left, ValueCandidate right, Value hint, TableMetaCache defs) throws Exception
    {
        if (left != null)
            return left.mergeWith(right, hint, defs);
        // With a null left, right is the receiver and gets null as its argument.
        if (right != null)
            return right.mergeWith(left, hint, defs);
        return null;
    }

    /**
     * Combines two candidates, starting from the left one when it is present.
     */
    public static ValueCandidate combine(ValueCandidate left, ValueCandidate right, Value hint, TableMetaCache defs) throws Exception
    {
        if (left != null)
            return left.combineWith(right, hint, defs);
        if (right != null)
            return right.combineWith(left, hint, defs);
        return null;
    }

    public void addValue(TableRef2 id, ValueCandidate val, TableMetaCache defs) throws Exception
    {
        if (val == null)
            return;

        // Merge with existing candidates.
        ValueCandidate candidate = null;
        if (this.containsKey(id))
            candidate = this.get(id);

        // A null value is never stored, since val is checked above and a null merge result is
        // skipped below.
        if (candidate == null)
            this.put(id, val);

        else
        {
            val = merge(candidate, val, Value.ValuePropagation, defs);
            // If the merge gives null, the existing entry stays unchanged.
            if (val != null)
                this.put(id, val);
        }
    }

    public ValueCandidate getValue(TableRef2 id, int parentID, Value hint, TableMetaCache defs) throws Exception
    {
        ValueCandidate candidate = null;

        if (this.containsKey(id))
            candidate = this.get(id);

        // Merging with null normalizes a single stored candidate before it is resolved.
        if (candidate != null)
            candidate = candidate.mergeWith(null, hint, defs);

        if (candidate != null)
            candidate = candidate.resolve(hint);

        // A negative parentID skips attaching.
        if (candidate != null && parentID >= 0)
            candidate.attach(id, parentID);

        return candidate;
    }
}
