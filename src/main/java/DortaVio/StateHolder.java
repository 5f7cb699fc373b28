package DortaVio;

class StateHolder
{
    public StateValue first = new StateValue();
    public StateValue second = new StateValue();
    public StateValue third = new StateValue();
}
