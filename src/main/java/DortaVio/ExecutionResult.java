package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The result of running a script or an operation in a context: the items it pushed, and the
 * error it ended with when errors are not thrown.
 */
public class ExecutionResult
{
	private final List<PropertyBag> rows = new ArrayList<PropertyBag>();
	private final ResultCallback callback;
	private SqlException error;

	private ExecutionResult(ResultCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Runs a script in a context, with the given flags.
	 *
	 * @param output the item that receives the input attributes of the run, or null.
	 * @param throwErrors whether an error of the script is thrown (else it is kept in the result).
	 */
	public static ExecutionResult fromScript(RequestWrapper context, final ScriptFile script, ParameterSet output, Hashtable flags, ResultCallback callback, boolean throwErrors)
		throws SqlException
	{
		final ServiceContext service = context.getServiceContext();
		return run(service, output, flags, callback, throwErrors, new Runnable2()
		{
			@Override
			public void run() throws SqlException
			{
				script.run(service);
			}
		});
	}

	/** Runs an operation in a context, with the given flags. */
	public static ExecutionResult fromCommand(RequestWrapper context, final Command command, ParameterSet output, Hashtable flags, ResultCallback callback, boolean throwErrors)
		throws SqlException
	{
		final ServiceContext service = context.getServiceContext();
		return run(service, output, flags, callback, throwErrors, new Runnable2()
		{
			@Override
			public void run() throws SqlException
			{
				service.runCommand(command, service.getParameters(), null);
			}
		});
	}

	private interface Runnable2
	{
		void run() throws SqlException;
	}

	private static ExecutionResult run(ServiceContext service, ParameterSet output, Hashtable flags, ResultCallback callback, boolean throwErrors, Runnable2 body)
		throws SqlException
	{
		ExecutionResult result = new ExecutionResult(callback);
		ConfigFlags.apply(service, flags);
		service.addSink(result.rows);
		try
		{
			body.run();
		}
		catch (SqlException e)
		{
			if (throwErrors)
				throw e;
			result.error = e;
		}
		finally
		{
			service.removeSink(result.rows);
			if (output != null)
				output.copyFrom(service.getParameters(), true);
		}
		return result;
	}

	/** The items the run pushed. */
	public List<PropertyBag> getRows()
	{
		return rows;
	}

	public int getCount()
	{
		return rows.size();
	}

	/** The error the run ended with, or null. */
	public SqlException getError()
	{
		return error;
	}

	public boolean isSuccess()
	{
		return error == null;
	}

	/** The callback of the statement the run was made for, or null. */
	public ResultCallback getCallback()
	{
		return callback;
	}
}
