/*
 * Holds two public 16-element int arrays allocated at construction.
 */
package DortaVio;

class ScratchArrays {

    public int[]    primary;
    public int[]    secondary;

    public ScratchArrays()
    {
        primary     = new int[16];
        secondary   = new int[16];
    }
}
