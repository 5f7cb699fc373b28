package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed command line: the options found on it, with their values.
 */
public class CommandLineArgs {
  private final List<OptionSpec> found = new ArrayList<OptionSpec>();

  void addOption(OptionSpec option) {
    found.add(option);
  }

  private OptionSpec find(String name) {
    for (OptionSpec o : found) {
      if (name.equals(o.getOpt()) || name.equalsIgnoreCase(o.getLongOpt())) {
        return o;
      }
    }
    return null;
  }

  /** Whether the option with this short or long name is on the command line. */
  public boolean hasOption(String name) {
    return name != null && find(name) != null;
  }

  /** The value given to the option with this short or long name; null if none. */
  public String getOptionValue(String name) {
    OptionSpec o = name == null ? null : find(name);
    return o == null ? null : o.getValue();
  }
}
