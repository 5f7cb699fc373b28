package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The left rows of an outer join that no right row matched yet, by row
 * version, in the order they were read.
 */
public class UnmatchedRows extends LinkedHashMap<Integer, CellRow> {

	/** Records a row (once). */
	public void register(int version, CellRow row) {
		if (!containsKey(version))
			put(version, row);
	}

	/** The rows still unmatched. */
	public List<CellRow> rows() {
		return new ArrayList<CellRow>(values());
	}
}
