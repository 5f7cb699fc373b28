package DortaVio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of a join stage kept in the order they were created.
 */
public class ResultMap0 implements ResultMap {

	private final Map<Object, GroupRow> groups = new LinkedHashMap<Object, GroupRow>();

	@Override
	public Collection<GroupRow> values() {
		return new ArrayList<GroupRow>(groups.values());
	}

	@Override
	public Collection<GroupRow> getGroups() {
		List<GroupRow> pending = new ArrayList<GroupRow>();
		for (GroupRow g : groups.values()) {
			if (!g.isEmitted())
				pending.add(g);
		}
		return pending;
	}

	@Override
	public boolean isEmpty() {
		return groups.isEmpty();
	}

	@Override
	public void clear() {
		groups.clear();
	}

	@Override
	public void addGroup(BooleanOption key, ScopedNodeList row) {
		groups.put(key == null ? row : key, row);
	}

	@Override
	public GroupRow getGroup(BooleanOption key) {
		return key == null ? null : groups.get(key);
	}

	@Override
	public void finish(List<Object> emitted) {
		if (emitted == null) {
			groups.clear();
			return;
		}
		for (Object key : emitted) {
			GroupRow g = groups.get(key);
			if (g instanceof ScopeAware)
				((ScopeAware) g).deactivate();
		}
	}
}
