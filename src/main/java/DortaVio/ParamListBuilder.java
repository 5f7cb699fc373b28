package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the parameter list of a routine as information_schema shows it:
 * "IN name TYPE, OUT name TYPE, ...".
 */
public class ParamListBuilder {
	private String name;
	private final List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();

	/** Starts the list of a routine. */
	public void setName(String name) {
		this.name = name;
		this.parameters.clear();
	}

	public String getName() {
		return name;
	}

	public void addParameters(ProcedureParameter[] params) {
		if (params != null) {
			for (ProcedureParameter p : params) {
				parameters.add(p);
			}
		}
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (ProcedureParameter p : parameters) {
			int mode = p.getMode();
			if (mode == 5 || mode == 3) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(mode == 4 ? "OUT " : (mode == 2 ? "INOUT " : "IN ")).append(p.getName()).append(' ')
					.append(StringUtils.isNullOrEmpty(p.getDataTypeName()) ? SqlTypes.nameOf(p.getDataType()) : p.getDataTypeName());
		}
		return sb.toString();
	}
}
