package DortaVio;

/**
 * A parameter of a procedure (script action) as a service description shows it: name,
 * description, whether it is required, its mode and its default value.
 */
public class ProcedureParam
{
	public String name;
	public String description;
	public String required;
	public String mode;
	public String defaultValue;

	public ProcedureParam()
	{
	}

	public ProcedureParam(String name, String description, String required, String mode, String defaultValue)
	{
		this.name = name;
		this.description = description;
		this.required = required;
		this.mode = mode;
		this.defaultValue = defaultValue;
	}
}
