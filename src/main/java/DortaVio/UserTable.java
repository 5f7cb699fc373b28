package DortaVio;

import java.util.ArrayList;

/**
 * mysql.user: one row per user of the server; the admin has every privilege, the other users
 * get theirs database by database (see {@link DbPrivilegesTable}).
 */
final class UserTable extends SystemTableBase {
	static final String[] PRIVILEGES = new String[] { "Select_priv", "Insert_priv", "Update_priv", "Delete_priv",
			"Create_priv", "Drop_priv", "Execute_priv", "Show_view_priv", "Super_priv" };

	private final DatabaseCatalog users;

	UserTable(Relation relation, DatabaseCatalog users, ColumnMeta[] columns) {
		super(relation, null, columns);
		this.users = users;
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (String name : users.getUserNames()) {
			DatabaseSchema user = users.getSchema(name);
			PropertyBag row = DocumentUtils.newResult();
			row.put("Host", "%");
			row.put("User", user.getName());
			row.put("authentication_string", user.getPasswordHash());
			for (String privilege : PRIVILEGES) {
				row.put(privilege, user.isAdmin() ? "Y" : "N");
			}
			rows.add(row);
		}
		return new InMemoryResultSet(relation, rows, columns);
	}
}
