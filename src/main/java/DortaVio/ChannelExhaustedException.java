package DortaVio;

/**
 * Signals that no more channels are available.
 */
class ChannelExhaustedException extends ComponentException
{
  public ChannelExhaustedException(Throwable cause)
  {
    // Reported under the "Cluster" component with a fixed message and the given cause.
    super("Cluster", "No more channels.", cause);
  }
}
