/*
 * Macro function whose constructor fixes the macro mode to DEFAULT_MODE.
 */
package DortaVio;

class DefaultValueFunction extends MacroFunction {

  public DefaultValueFunction() {
    super(MacroFunction.DEFAULT_MODE);
  }

}
