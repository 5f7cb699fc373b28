package DortaVio;

/*
 * An Option builder to create instance of an OptionSpec
 *
 *
 * @see OptionSpec
 */
public class OptionBuilder {
  /**
   * The description of the option.
   */
  private String description;

  /**
   * The long representation of the option.
   */
  private String longOpt;

  /**
   * The name of the argument for this option.
   */
  private String argName;

  /**
   * Specifies whether this option is required to be present.
   */
  private boolean required;

  /**
   * Specifies whether the argument value of this option is optional.
   */
  private boolean optionalArg;

  /**
   * The number of argument values this option can have.
   */
  private int numberOfArgs = -1;


  /**
   * Resets the member variables to their default values.
   */
  private void reset() {
    description = null;
    longOpt = null;
    // Until the first create, argName is null. After any create, the default is "arg".
    argName = "arg";
    required = false;
    // -1 means the option takes no argument.
    numberOfArgs = -1;
    optionalArg = false;
  }


  /**
   * The next OptionSpec created will have the specified
   * description.
   *
   * @param newDescription the description of the option
   * @return the OptionBuilder instance
   */
  public OptionBuilder withDescription(String newDescription) {
    this.description = newDescription;
    return this;
  }


  /**
   * The next OptionSpec created will require an argument.
   *
   * @return the OptionBuilder instance
   */
  public OptionBuilder hasArg() {
    this.numberOfArgs = 1;
    return this;
  }


  /**
   * Sets whether the next OptionSpec created takes an argument.
   *
   * @param hasArg true if the option takes an argument
   * @return the OptionBuilder instance
   */
  public OptionBuilder setHasArg(boolean hasArg) {
    // Passing false sets no argument but leaves optionalArg as it was.
    this.numberOfArgs = (hasArg == true) ? 1 : -1;
    return this;
  }


  /**
   * The next OptionSpec created will have the specified
   * argument name.
   *
   * @param newArgName name that is displayed for the argument value.
   * @return the OptionBuilder instance
   */
  public OptionBuilder withArgName(String newArgName) {
    this.argName = newArgName;
    return this;
  }


  /**
   * The next option created will be required.
   *
   * @return the OptionBuilder instance
   */
  public OptionBuilder setRequired() {
    this.required = true;
    return this;
  }


  /**
   * The next option will have optional arguments, can be
   * set before each option.
   *
   * @return the OptionBuilder instance
   */
  public OptionBuilder hasOptionalArg() {
    // An optional argument still counts as one argument.
    this.numberOfArgs = 1;
    this.optionalArg = true;
    return this;
  }

  /**
   * The next OptionSpec created will have the following
   * long option value.
   *
   * @param newLongOpt the long option value
   * @return the OptionBuilder instance
   */
  public OptionBuilder withLongOpt(String newLongOpt) {
    this.longOpt = newLongOpt;
    return this;
  }


/**
  * Create an OptionSpec using the current settings.
  *
  * @return the OptionSpec instance
  * @throws SqlException if no description was set.
  */
  public OptionSpec create() throws SqlException {
    // A description that is set but empty passes this check but fails the check in create(String).
    if (description == null) {
      throw new SqlException("OptionBuilder",
        OptionMessages.MISSING_DESCRIPTION);
    }

    return create(null);
  }


  /**
   * Create an OptionSpec using the current settings
   * and with the specified Option name.
   *
   * @param opt the <code>java.lang.String</code> representation
   * of the Option
   * @return the OptionSpec instance
   * @throws SqlException if both <code>opt</code> and the
   * description are empty.
   */
  public OptionSpec create(String opt) throws SqlException {
    // An option may lack a name if it has a description.
    if (StringUtils.isEmpty(opt) && StringUtils.isEmpty(description)) {
      throw new SqlException("OptionBuilder",
        OptionMessages.MISSING_OPT);
    }

    try {
      OptionSpec option = new OptionSpec(opt, longOpt);

      option.setDescription(description);
      option.setRequired(required);
      option.setOptionalArg(optionalArg);
      option.setNumberOfArgs(numberOfArgs);
      option.setArgName(argName);

      return option;
    }
    finally {
      // Reset runs even if building fails, so settings never carry into the next option. The two
      // missing-value throws happen before this try, so they keep the settings.
      reset();
    }
  }
}
