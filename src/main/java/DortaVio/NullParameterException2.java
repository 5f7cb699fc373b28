/*
 * Unchecked exception whose message names the missing argument, for example "Parameter key cannot
 * be null."
 */
package DortaVio;

public class NullParameterException2 extends IllegalArgumentException {
    public NullParameterException2(String pParamName) {
        super("Parameter " + pParamName + " cannot be null.");
    }
}
