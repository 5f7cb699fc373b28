/*
 * Callback interface whose single method receives an int index and a String value.
 */
package DortaVio;

public interface PageLoadListener
{
    void onLoad(int index, String value );
}
