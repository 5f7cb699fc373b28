/*
 * Claims functions whose text starts with "udf.": matches reports such items, createError returns
 * a UdfFunction for such text and null otherwise, createObject always returns null, and process
 * does nothing.
 */
package DortaVio;

public class UdfFunctionFactory extends ContextAwareHandler {
	@Override
	public FunctionDef createObject(ColumnSpec2 spec) throws Exception {
		return null;
	}

	@Override
	public FunctionDef createError(String text, int position, String message) {
		if (StringUtils.startsWith(text, "udf.", true)) {
			return new UdfFunction(text);
		}

		return null;
	}

	@Override
	public void process(FunctionDef function) throws Exception {}

	@Override
	public boolean matches(TableRef2 sourceSpec, ColumnSpec2 item) {
		return StringUtils.startsWith(item.getText(), "udf.", true);
	}
}
