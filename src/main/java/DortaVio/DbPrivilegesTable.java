package DortaVio;

import java.util.ArrayList;

/**
 * mysql.db: one row per database a user (other than the admin) may use, with the privileges the
 * user has on it.
 */
final class DbPrivilegesTable extends SystemTableBase {
	private final DatabaseCatalog users;

	DbPrivilegesTable(Relation relation, DatabaseCatalog users, ColumnMeta[] columns) {
		super(relation, null, columns);
		this.users = users;
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (String name : users.getUserNames()) {
			if (users.getSchema(name).isAdmin()) {
				continue;
			}
			for (String database : users.getNames()) {
				if (!users.hasAccess(database, name)) {
					continue;
				}
				PropertyBag row = DocumentUtils.newResult();
				row.put("Host", "%");
				row.put("Db", database);
				row.put("User", name);
				for (String privilege : UserTable.PRIVILEGES) {
					row.put(privilege, "Super_priv".equals(privilege) ? "N" : "Y");
				}
				rows.add(row);
			}
		}
		return new InMemoryResultSet(relation, rows, columns);
	}
}
