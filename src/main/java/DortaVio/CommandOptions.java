package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The options that a command line may hold, found by short or long name.
 */
public class CommandOptions {
  private final List<OptionSpec> options = new ArrayList<OptionSpec>();

  public CommandOptions add(OptionSpec option) {
    options.add(option);
    return this;
  }

  /** The option whose short name, else whose long name, is the given name (without dashes); null if none. */
  public OptionSpec getOption(String name) {
    for (OptionSpec o : options) {
      if (name.equals(o.getOpt())) {
        return o;
      }
    }
    for (OptionSpec o : options) {
      if (name.equalsIgnoreCase(o.getLongOpt())) {
        return o;
      }
    }
    return null;
  }

  public List<OptionSpec> getOptions() {
    return options;
  }
}
