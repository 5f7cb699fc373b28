/*
 * Concrete ArrayAverageFormatter that adds nothing and uses inherited behaviour as is.
 */
package DortaVio;

public class DefaultArrayAverageFormatter extends ArrayAverageFormatter {

}
