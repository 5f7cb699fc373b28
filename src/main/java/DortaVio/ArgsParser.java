package DortaVio;

/**
 * Parses a command line against its options: "--name value", "--name=value", "-n value" and "-name value"
 * (a single dash takes a short name first, then a long one).
 */
public class ArgsParser {

  public CommandLineArgs parse(CommandOptions options, String[] argv) throws SqlException {
    CommandLineArgs cli = new CommandLineArgs();
    for (OptionSpec o : options.getOptions()) {
      o.clearValues();
    }
    int i = 0;
    while (argv != null && i < argv.length) {
      String arg = argv[i++];
      if (!arg.startsWith("-") || arg.length() < 2) {
        throw new SqlException("ArgsParser", "Unrecognized argument: " + arg);
      }
      String name = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
      String value = null;
      int eq = name.indexOf('=');
      if (eq > 0) {
        value = name.substring(eq + 1);
        name = name.substring(0, eq);
      }
      OptionSpec option = options.getOption(name);
      if (option == null) {
        throw new SqlException("ArgsParser", "Unrecognized option: " + arg);
      }
      if (option.hasArg()) {
        if (value == null && i < argv.length && !(argv[i].startsWith("-") && argv[i].length() > 1)) {
          value = argv[i++];
        }
        if (value == null && !option.hasOptionalArg()) {
          throw new SqlException("ArgsParser", "Missing argument for option: " + name);
        }
        if (value != null) {
          option.addValue(value);
        }
      }
      else if (value != null) {
        throw new SqlException("ArgsParser", "Option " + name + " takes no argument.");
      }
      cli.addOption(option);
    }
    return cli;
  }
}
