package DortaVio;

/**
 * The table types a connection reports: the types of its tables and of its views
 * (CustomizedTableTypeExtension gives a provider its own).
 */
public interface TableTypeProvider {

	String[] getTableTypes();

	String[] getViewTypes();
}
