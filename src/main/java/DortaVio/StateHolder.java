/*
 * Groups three StateValue objects under fixed names so they can be cleared together.
 */
package DortaVio;

class StateHolder
{
    public StateValue first = new StateValue();
    public StateValue second = new StateValue();
    public StateValue third = new StateValue();

    /** Forgets the three values. */
    public void clear()
    {
        first.clear();
        second.clear();
        third.clear();
    }
}
