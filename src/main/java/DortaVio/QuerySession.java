/*
 * Session state that a MultiChannelSession can take over. attach marks the session attached and
 * copies the owner's sessionValue into resultSet. It then reparents the session to the owner, sets
 * it inactive and not closed, and registers it in SessionRegistry under its session id. Sessions
 * that are not ShellSession instances are also registered with the owner. reset returns these
 * fields to their defaults and clears the parent. The on* methods are empty hooks for subclasses.
 */
package DortaVio;

public class QuerySession extends SessionBase
{
  protected boolean ready = false;
  protected boolean attached = false;
  protected int retryCount = 0;
  protected String sessionName = "";
  protected int stage = 0;
  
  protected MultiChannelSession owner = null;
  protected Object resultSet = null;
  protected AeadTagException statusInfo = null;

  public QuerySession(String sessionName)
  {
    super(null, "session", sessionName);
  }

  public QuerySession(Container parent, String path, String value)
  {
    super(parent, path, value);
  }



  public void setReady(boolean value)
  {
    ready = value;
  }

  public boolean isReady()
  {
    return ready;
  }

  public boolean isAttached()
  {
    return attached;
  }

  public int getStage()
  {
    return stage;
  }

  public void setStatus(int code, String message)
  {
    // Each call replaces any earlier status with a new object holding code and message; reset
    // clears it to null.
    statusInfo = new AeadTagException(code, message);
  }

  public void attach(MultiChannelSession parent)
  {
    attached = true;
    owner = parent;
    // owner is assigned just above, so parent must not be null here.
    resultSet = owner.sessionValue;
    setParent(owner);
    setActive(false);
    setClosed(false);

    SessionRegistry.register(owner.getSessionManager(), "" + getSessionId(), this);
    if (!(this instanceof ShellSession))
    {
      owner.registerSession(this, (Object[]) null);
    }
  }

  public void reset()
  {
    attached = false;
    ready = false;
    retryCount = 0;
    stage = 0;
    owner = null;
    resultSet = null;
    statusInfo = null;
    setParent(null); 
  }

  public void onInit()
  {
  }

  public void onSwitch(QuerySession newSession)
  {
  }

  public void onDetach()
  {
  }

  public void onFinish()
  {
  }

  public void onEvent(PacketBuffer rowBuffer)
  {
  }

  public void onRequest(String operation, PacketBuffer rowBuffer, boolean[] blockSignal)
  {
  }

  public void onResult(PacketBuffer resultBuffer)
  {
  }

}
