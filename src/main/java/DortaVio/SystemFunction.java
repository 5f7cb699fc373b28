package DortaVio;

import java.sql.Types;

/**
 * The system functions of the engine: the database, the user and the
 * values of connection properties.
 */
class SystemFunction extends MacroFunction {

	public SystemFunction() {
		super(DEFAULT_MODE);
		add(property("DATABASE", "Database"));
		add(property("USER", "User"));
		add(new AbstractFunction("SYSTEM_VARIABLE", Types.VARCHAR, 1, 1) {
			@Override
			public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
				validateArguments(args);
				if (args[0] == null)
					return null;
				String name = args[0].toString();
				if (name.startsWith("@@"))
					name = name.substring(2);
				return ctx == null || ctx.getSession() == null ? null : ctx.getSession().getProperty(name);
			}
		});
		add(new HashBytesFunction());
		add(new FileModifiedTimeFunction());
	}

	private static FunctionDef property(final String name, final String property) {
		return new AbstractFunction(name, Types.VARCHAR, 0, 0) {
			@Override
			public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
				return ctx == null || ctx.getSession() == null ? null : ctx.getSession().getProperty(property);
			}
		};
	}
}
