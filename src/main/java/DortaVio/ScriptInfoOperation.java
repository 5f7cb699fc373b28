package DortaVio;

import java.io.File;

/**
 * The operation <code>rsbGetInfo</code>: pushes the descriptor of a script or an operation (input
 * <code>name</code>), as an <code>@info</code> run of it gives it: a summary item and one item per
 * output column and per input parameter (<code>info:*</code> attributes). The script is found
 * beside the script being run; a name that is no script file is taken as an operation (an object
 * <code>op:name</code> of the run or an operation of the engine), described by its
 * <code>rsb:info</code>. The summary gets the name of the script (without its extension) when its
 * descriptor has no title, and the methods of the script when it names none.
 */
public class ScriptInfoOperation implements Command
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='rsbGetInfo' desc='Pushes the descriptor of a script or an operation.'>"
			+ "<input name='name' desc='The script or operation to describe.' required='true'/>"
			+ "</rsb:info>";
	}

	@Override
	public void execute(final QueryContext2 context) throws SqlException
	{
		final String name = context.getInput("name");
		if (StringUtils.isNullOrEmpty(name))
			throw new SqlException("rsb:GetInfo", "The input name is required.");
		ServiceContext service = context.getServiceContext();
		ScriptFile script;
		File file = service.findScript(name);
		if (file != null)
		{
			script = new ScriptFile(file.getPath());
			script.parse();
		}
		else
		{
			Object op = service.lookupObject("op:" + name);
			Command command = op instanceof Command ? (Command)op : service.resolveCommand(name);
			script = new ScriptFile(null);
			script.loadContent(null, name, command.getInfo(), null, null);
		}
		final String scriptName = baseName(script.name == null ? name : script.name);
		final String methods = script.getInfo() == null ? null : script.getInfo().methods;
		ServiceContext run = new ServiceContext(service.getEngine());
		run.setConfig("@info", "true");
		run.addSink(new Operation()
		{
			@Override
			public void handleRow(PropertyBag row) throws SqlException
			{
				ParameterSet item = context.getCurrentItem();
				item.copyFrom(ParameterSet.fromPropertyBag("info", row), true);
				if ("summary".equalsIgnoreCase(row.get("info:type")))
				{
					if (StringUtils.isNullOrEmpty(row.get("info:name")))
						item.set("info:name", scriptName);
					if (StringUtils.isNullOrEmpty(row.get("info:methods")) && !StringUtils.isNullOrEmpty(methods))
						item.set("info:methods", methods);
				}
				context.push();
			}
		});
		script.run(run);
	}

	/** A file name without its directory and extension. */
	private static String baseName(String path)
	{
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
