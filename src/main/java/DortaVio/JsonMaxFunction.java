/*
 * JSON_MAX yields the largest number either at a path inside a JSON node given as first argument,
 * where each [x] in the path expands over an array's elements, or among inline arguments converted
 * to doubles.
 */
package DortaVio;

import java.sql.Types;
import java.util.Vector;

public class JsonMaxFunction extends AbstractFunction {
	public static final String NAME = "JSON_MAX";
	public static final String WILDCARD = "[x]";

	public JsonMaxFunction() {
		super(NAME, Types.DOUBLE, 1, 2);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] args)
			throws Exception {
		JsonNode2 root;
		String path;

		root = null;
		checkArgs(args);

		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object val = args[i];
			// Only the first argument may be a JSON node; its slot in values stays null.
			if ((i == 0) && (val instanceof JsonNode2)) {
				//
				// this is the first argument and a json object
				//
				root = (JsonNode2) val;
			} else {
				values[i] = Converter.convert(val, (String) null);
			}
		}
		if (root != null) {
			//
			// access by path
			//
			path = PathUtil.normalize(values[1]);

			//
			// resolve wildcard
			//
			try {
				return resolveValue(root, path);
			} catch (Exception e) {
				// Resolution failures are logged at level 3 with the function name and the call
				// returns null instead of throwing.
				DbConnection dbConn = context.getSession();
				if (dbConn != null) {
					LogWriter log = dbConn.getLogWriter();
					if (log != null) {
						log.log(3, "[2|Q-Id]\t[FUNC|Errmsg] ", "{0}: {1}",
								new String[] { NAME, WriteException.describe(e) });
					}
				}
			}
			return null;
		} else {
			//
			// resolve inline values
			//
			Double maxV = null;
			Vector<String> vect = ListUtil.asList(values);
			for (String val : vect) {
				// Empty values are skipped, so ("3", "", "7") gives 7.0 and all-empty input gives
				// null.
				if (StringUtils.isEmpty(val)) {
					continue;
				}
				try {
					double currV = Converter.convert(val, 0d);
					if (maxV == null) {
						maxV = currV;
					} else {
						if (currV > maxV.doubleValue()) {
							maxV = currV;
						}
					}
				} catch (Exception e) {
					// One non-numeric value aborts the whole call.
					throw ErrorFactory.create("Function",
							ErrorFactory.format(
									"The value {0} is not a numeric.",
									new Object[] { val }), new Object[0]);

				}
			}
			return maxV;
		}
	}

	private static double resolveValue(JsonNode2 node, String path)
			throws Exception {
		Object val = resolveWildcard(node, path);
		// A missing or non-numeric path yields 0 here rather than null.
		if (val == null) {
			return 0d;
		} else {
			return (Double) val;
		}
	}

	/**
	 * Return the max value for path expression containing wildcard
	 */
	private static Object resolveWildcard(JsonNode2 node, String path)
			throws Exception {
		// Without a wildcard the path is read directly and only a numeric value counts.
		if (!path.contains(WILDCARD)) {
			Object item;

			if (node.exists(path)) {
				node.select(path);
				if (StringUtils.isNumeric(node.current())) {
					item = StringUtils.toDouble(node.current(), 0d);
					return item;
				}
			}
			return null;
		}
		Object found;
		Object item;

		StringBuilder sb;

		found = null;

		int len = path.length();
		// Only the first [x] is replaced per call and the rest stays in right for the recursion;
		// "/a[x]/b" over a 3-element array tries "/a[0]/b", "/a[1]/b" and "/a[2]/b".
		int ofs = path.indexOf(WILDCARD);

		String left = path.substring(0, ofs);
		String right = path.substring(ofs + WILDCARD.length(), len);

		node.select(left);
		// select moves the node's cursor, so each recursive call reselects its own full path.
		len = node.arrayLength();

		for (int i = 0; i < len; i++) {
			sb = new StringBuilder();
			sb.append(left);
			sb.append("[");
			sb.append(i);
			sb.append("]");
			sb.append(right);

			item = resolveWildcard(node, sb.toString());
			if (item == null) {
				continue;
			} else if (found == null) {
				found = item;
			} else if ((Double) item > (Double) found) {
				found = item;
			}
		}
		return found;
	}
}
