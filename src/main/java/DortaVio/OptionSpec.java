package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line option: its short name, long name, description, whether it is required
 * and the arguments it takes, with the values found for it on the command line.
 */
public class OptionSpec {

  /** Number of arguments when it is not limited. */
  public static final int UNLIMITED_VALUES = -2;

  /** Number of arguments when none was set. */
  public static final int UNINITIALIZED = -1;

  private final String opt;
  private final String longOpt;
  private String description;
  private boolean required;
  private boolean optionalArg;
  private int numberOfArgs = UNINITIALIZED;
  private String argName = "arg";
  private final List<String> values = new ArrayList<String>();

  /**
   * Creates an option.
   *
   * @param opt the short name, may be null when longOpt is set
   * @param longOpt the long name, may be null
   */
  public OptionSpec(String opt, String longOpt) {
    if (opt != null) {
      for (int i = 0; i < opt.length(); i++) {
        char c = opt.charAt(i);
        if (!Character.isJavaIdentifierPart(c) && c != '?' && c != '@') {
          throw new IllegalArgumentException("Illegal option name '" + opt + "'.");
        }
      }
    }
    this.opt = opt;
    this.longOpt = longOpt;
  }

  /** The short name, or null. */
  public String getOpt() {
    return opt;
  }

  /** The long name, or null. */
  public String getLongOpt() {
    return longOpt;
  }

  /** The short name if set, else the long name. */
  public String getKey() {
    return opt == null ? longOpt : opt;
  }

  public boolean hasLongOpt() {
    return longOpt != null;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public boolean hasOptionalArg() {
    return optionalArg;
  }

  public void setOptionalArg(boolean optionalArg) {
    this.optionalArg = optionalArg;
  }

  public int getArgs() {
    return numberOfArgs;
  }

  public void setNumberOfArgs(int numberOfArgs) {
    this.numberOfArgs = numberOfArgs;
  }

  /** True if the option takes an argument. */
  public boolean hasArg() {
    return numberOfArgs > 0 || numberOfArgs == UNLIMITED_VALUES;
  }

  /** True if the option takes more than one argument. */
  public boolean hasArgs() {
    return numberOfArgs > 1 || numberOfArgs == UNLIMITED_VALUES;
  }

  public String getArgName() {
    return argName;
  }

  public void setArgName(String argName) {
    this.argName = argName;
  }

  public boolean hasArgName() {
    return argName != null && argName.length() > 0;
  }

  /**
   * Adds a value found on the command line.
   *
   * @throws IllegalStateException if the option takes no (more) arguments
   */
  public void addValue(String value) {
    if (!hasArg()) {
      throw new IllegalStateException("Option '" + getKey() + "' takes no argument.");
    }
    if (numberOfArgs > 0 && values.size() >= numberOfArgs) {
      throw new IllegalStateException("Option '" + getKey() + "' takes at most " + numberOfArgs + " argument(s).");
    }
    values.add(value);
  }

  /** The first value, or null. */
  public String getValue() {
    return values.isEmpty() ? null : values.get(0);
  }

  /** The first value, or defaultValue when there is none. */
  public String getValue(String defaultValue) {
    String value = getValue();
    return value != null ? value : defaultValue;
  }

  /** The values, or null when there are none. */
  public String[] getValues() {
    return values.isEmpty() ? null : values.toArray(new String[values.size()]);
  }

  public void clearValues() {
    values.clear();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[ option: ").append(opt);
    if (longOpt != null) {
      sb.append(' ').append(longOpt);
    }
    if (hasArg()) {
      sb.append(hasArgs() ? "[ARG...]" : " [ARG]");
    }
    return sb.append(" :: ").append(description).append(" ]").toString();
  }
}
