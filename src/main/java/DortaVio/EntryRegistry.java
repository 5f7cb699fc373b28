/*
 * Collects the rows of one query run into a list. register passes this object as the row handler
 * to store.execute, which is expected to call handleRow once for each row.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

public class EntryRegistry implements EntrySource, Operation {

    private final QueryContext2 store;
    private final Command options;
    private final PropertyBag listener;
    private final List<PropertyBag> entries;

    public EntryRegistry(QueryContext2 store, Command options, PropertyBag listener) {
        this.entries = new ArrayList<>();
        this.store = store;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void register() throws Exception {
        this.store.execute(this.options, this.listener, this);
    }

    /**
     * Returns the live list, which is filled only after register has run.
     */
    @Override
    public List<PropertyBag> getEntries() {
        return this.entries;
    }

    @Override
    public void handleRow(PropertyBag entry) throws SqlException {
        this.entries.add(entry);
    }
}
