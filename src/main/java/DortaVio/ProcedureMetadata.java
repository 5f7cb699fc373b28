package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure of a data source: where it lies, its kind ("PROCEDURE", "FUNCTION"), its
 * description, whether it is hidden, its attributes as name/value pairs ("OTHER:SPRID"...)
 * and, when known, its parameters.
 */
public class ProcedureMetadata {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String procedureType;
	private final boolean hidden;
	private final String description;
	private final List<String> attributes;
	private String specificName;
	private List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();
	private ColumnList<Column> columns = new ColumnList<Column>();

	public ProcedureMetadata(String catalog, String schema, String name, String procedureType, String description,
			List<String> attributes) {
		this(catalog, schema, name, procedureType, false, description, attributes);
	}

	public ProcedureMetadata(String catalog, String schema, String name, String procedureType, boolean hidden,
			String description, List<String> attributes) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.procedureType = procedureType;
		this.hidden = hidden;
		this.description = description;
		this.attributes = attributes == null ? new ArrayList<String>() : attributes;
		this.specificName = name;
	}

	/** The same procedure under other names. */
	public static ProcedureMetadata withNames(ProcedureMetadata source, String catalog, String schema, String name,
			String description, String procedureType, String specificName) {
		ProcedureMetadata copy = new ProcedureMetadata(catalog, schema, name, procedureType, source.hidden,
				description, new ArrayList<String>(source.attributes));
		copy.specificName = specificName;
		copy.parameters = source.parameters;
		return copy;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	public String getSpecificName() {
		return this.specificName;
	}

	public String getProcedureType() {
		return this.procedureType;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public String getDescription() {
		return this.description;
	}

	public String getComment() {
		return this.description == null ? "" : this.description;
	}

	/** The value of an attribute, matched without case, or null. */
	public String getAttribute(String name) {
		for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
			if (StringUtils.equalsIgnoreCase(this.attributes.get(i), name)) {
				return this.attributes.get(i + 1);
			}
		}
		return null;
	}

	/** The text that defines the procedure (its "Definition" attribute). */
	public String getDefinition() {
		return getAttribute("Definition");
	}

	/** The result columns of the procedure (of a table function). */
	public ColumnList<Column> getColumns() {
		return columns;
	}

	public void setColumns(ColumnList<Column> columns) {
		this.columns = columns;
	}

	public List<ProcedureParameter> getParameters() {
		return this.parameters;
	}

	public void setParameters(List<ProcedureParameter> parameters) {
		this.parameters = parameters;
	}
}
