/*
 * Plain holder pairing a CipherState with a sixteen-element int word array.
 */
package DortaVio;

class ContextBlock
{
    public CipherState state = new CipherState();
    public int[] words = new int[16];
}
