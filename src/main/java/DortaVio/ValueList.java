/*
 * Buffers each value passed to setValue. drain aggregates the buffered values for one column,
 * clears the buffer and stores the single result through the superclass.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

class ValueList extends ScalarValue {
  private List<JsonKey> items;

  public ValueList() {
    super(null);
    items = new ArrayList<JsonKey>();
  }

  public void drain(int columnIndex) throws Exception {
    ValueAggregator vs = new ValueAggregator();

    JsonKey value = vs.aggregate(items, columnIndex);

    items.clear();

    super.setValue(value.getValue());
  }

  @Override
  public boolean isNull() {
    // The list counts as null while nothing is buffered.
    return items.size() == 0;
  }

  @Override
  public void setValue(Object o) {
    items.add((JsonKey)o);
  }
}
