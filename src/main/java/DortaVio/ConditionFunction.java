package DortaVio;

/**
 * The conditional functions of the engine.
 */
class ConditionFunction extends MacroFunction {

	public ConditionFunction() {
		super(DEFAULT_MODE);
		define("COALESCE", -99, 1, Integer.MAX_VALUE, false, false, new Body() {
			public Object apply(Object[] a) {
				for (Object o : a)
					if (o != null)
						return o;
				return null;
			}
		});
		define("IFNULL", -99, 2, 2, false, false, new Body() {
			public Object apply(Object[] a) {
				return a[0] != null ? a[0] : a[1];
			}
		});
		define("NULLIF", -99, 2, 2, false, false, new Body() {
			public Object apply(Object[] a) {
				return a[0] != null && a[1] != null && JsonKey.compareValues(a[0], a[1]) == 0 ? null : a[0];
			}
		});
		define("IIF", -99, 3, 3, false, false, new Body() {
			public Object apply(Object[] a) {
				boolean c = a[0] instanceof Boolean ? (Boolean) a[0]
						: a[0] != null && (a[0] instanceof Number ? ((Number) a[0]).doubleValue() != 0
								: "true".equalsIgnoreCase(a[0].toString()));
				return c ? a[1] : a[2];
			}
		});
	}
}
