package DortaVio;

import java.util.Locale;

/**
 * The options a driver gives the connections it opens: the connection string they were opened
 * with (their edition), the locales of the client and of the data, the classes of the SQL dialect
 * and of the executor, whether metadata is read straight from the source, and whether identifiers
 * are normalized to one case.
 */
public class ConnectionOptions {
	private String edition;
	private Locale clientLocale = Locale.getDefault();
	private Locale culture = Locale.getDefault();
	private Class dialectClass;
	private Class executorClass;
	private boolean directMetadata;
	/** Whether identifiers are normalized to one case. */
	public boolean normalizeIdentifierCase;

	public ConnectionOptions() {
	}

	public String getEdition() {
		return this.edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public Locale getClientLocale() {
		return this.clientLocale;
	}

	public void setClientLocale(Locale locale) {
		this.clientLocale = locale;
	}

	public Locale getCulture() {
		return this.culture;
	}

	public void setCulture(Locale locale) {
		this.culture = locale;
	}

	public Class getDialectClass() {
		return this.dialectClass;
	}

	public void setDialectClass(Class dialectClass) {
		this.dialectClass = dialectClass;
	}

	public Class getExecutorClass() {
		return this.executorClass;
	}

	public void setExecutorClass(Class executorClass) {
		this.executorClass = executorClass;
	}

	/** Whether metadata is read straight from the source, without the views and catalog settings. */
	public boolean isDirectMetadata() {
		return this.directMetadata;
	}

	public void setDirectMetadata(boolean directMetadata) {
		this.directMetadata = directMetadata;
	}
}
