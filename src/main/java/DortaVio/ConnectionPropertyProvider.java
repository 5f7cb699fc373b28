package DortaVio;

/**
 * Supplies the definitions of the connection properties of a provider: a flat array of the
 * fields of each property (name, display name, type, default value, ...), one property after the other.
 */
interface ConnectionPropertyProvider {
	String[] getConnectionProperties();
}
