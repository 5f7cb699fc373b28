package DortaVio;

import java.util.List;

/**
 * A source of entries (rows) that registers itself to be filled and gives the entries it collected.
 */
public interface EntrySource {

	void register() throws Exception;

	List<PropertyBag> getEntries();
}
