package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The hooks told of the changes replications write to the cache tables of a connection.
 */
public class HookRegistry {
	private final List<ChangeHook> hooks = new ArrayList<ChangeHook>();

	public synchronized void register(ChangeHook hook) {
		if (!hooks.contains(hook)) {
			hooks.add(hook);
		}
	}

	public synchronized void unregister(ChangeHook hook) {
		hooks.remove(hook);
	}

	/** Tells every hook of the rows written to a table. */
	public void notifyChange(TableRef2 table, int inserted, int deleted) throws Exception {
		List<ChangeHook> current;
		synchronized (this) {
			current = new ArrayList<ChangeHook>(hooks);
		}
		for (ChangeHook hook : current) {
			hook.onChange(table, inserted, deleted);
		}
	}
}
