/*
 * Single-method callback taking one Object whose accept may throw any Exception.
 */
package DortaVio;

interface ThrowingConsumer
{
    void accept(Object value) throws Exception;
}
