/*
 * Keeps disjoint groups of query nodes that are known to be equal, merging groups as pairs arrive.
 * It can also find, for a given column, another member of that column's group that belongs to a
 * given table.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class EquivalenceSets extends ArrayList<HashSet<QueryNode>> {

  /**
   * Adds a to b's set, or folds a's whole set into b's set and drops it. If b is in no set, b
   * joins a's set, or a new two-node set is made. For example, merging x and z across {x,y} and
   * {z,w} leaves one set {x,y,z,w}.
   */
  public void merge(QueryNode a, QueryNode b) {
    HashSet<QueryNode> eqsB = null;
    for (HashSet<QueryNode> eq : this) {
      if (eq.contains(b)) {
        eqsB = eq;
        break;
      }
    }
    if (eqsB != null) {
      HashSet<QueryNode> eqsA = null;
      for (HashSet<QueryNode> eq : this) {
        if (eq.contains(a)) {
          eqsA = eq;
          break;
        }
      }
      if (eqsA != null && eqsA != eqsB) {
        for (QueryNode itm : eqsA) {
          eqsB.add(itm);
        }
        this.remove(eqsA);
      } else {
        eqsB.add(a);
      }
    } else {
      for (HashSet<QueryNode> eq : this) {
        if (eq.contains(a)) {
          eq.add(b);
          return;
        }
      }
      eqsB = new HashSet<QueryNode>();
      eqsB.add(a);
      eqsB.add(b);
      this.add(eqsB);
    }
  }

  /**
   * The inner break leaves only the inner loop, so the set kept is the last one holding a
   * case-insensitive match for s's column and table. A different segment from that set whose table
   * name equals table's is returned, or null.
   */
  public Segment findMatch(Segment s, TableRef2 table) {
    HashSet<QueryNode> eqsB = null;
    Segment ts = null;
    for (HashSet<QueryNode> eq : this) {
      for (QueryNode t : eq) {
        Segment t1 = t.getSegment();
        if (StringUtils.equalsIgnoreCase(t1.getColumnName(), s.getColumnName())
            && StringUtils.equalsIgnoreCase(t1.getTable().getName(), s.getTable().getName())) {
          eqsB = eq;
          ts = t1;
          break;
        }
      }
    }
    if (eqsB == null) {
      return null;
    }
    for (QueryNode t : eqsB) {
      Segment t1 = t.getSegment();
      if (ts != t1
          && StringUtils.equalsIgnoreCase(t1.getTable().getName(), table.getName())) {
        return t1;
      }
    }
    return null;
  }

  /**
   * The small sets are gathered first, because removing them inside the for-each would throw
   * ConcurrentModificationException.
   */
  public void removeSmallSets() {
    List<HashSet<QueryNode>> toRemove = null;
    for (HashSet<QueryNode> eq : this) {
      if (eq.size() < 2) {
        if (toRemove == null) {
          toRemove = new ArrayList<HashSet<QueryNode>>();
        }
        toRemove.add(eq);
      }
    }
    if (toRemove != null) {
      for (HashSet<QueryNode> eq : toRemove) {
        this.remove(eq);
      }
    }
  }
}
