package DortaVio;

/**
 * A SafeBag as an element of SafeContents.
 */
class SafeContentsItem extends SafeBag
{
    public SafeContentsItem()
    {
        super();
    }

    /** Writes the bag. */
    public void writeContents(AsnWriter w)
    {
        writeTo(w);
    }
}
