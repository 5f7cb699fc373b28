package DortaVio;

/**
 * The messages of the command line option builder.
 */
class OptionMessages
{
	public static final String MISSING_DESCRIPTION = "The description of the option must be set.";
	public static final String MISSING_OPT = "The option must have a name or a description.";
}
