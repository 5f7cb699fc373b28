package DortaVio;

import java.util.List;

/**
 * A row of values kept as a list, with its row number, nesting level and
 * the total count of rows it stands for.
 */
public interface JsonKeyList extends CellRow, List<JsonKey> {

	int getRowCount();

	int getColumnCount();

	int getTotal();

	void truncate(int limit);

	JsonKeyList copy() throws Exception;

	void addItem(JsonKey item);

	void prependItem(JsonKey item);

	int getVersion();

	void appendAll(JsonKeyList other);

	int getIdentity();

	JsonKey getItem(int index);
}
