/*
 * Sets a 384-bit digest size and loads eight fixed 64-bit words into the inherited state array
 * each time the state is initialized. clone builds a fresh instance and copies the current state
 * into it with copyStateTo.
 */
package DortaVio;

public class StateDigest
  extends StateBase
{
  public StateDigest()
  {
    this.digestBits = 384;
    try
    {
      // Any exception from initState is discarded here, so construction does not fail because of
      // it.
      initState();
    }
    catch (Exception e) {}
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    StateDigest d = new StateDigest();
    copyStateTo(d);
    return d;
  }
  
  @Override
  public void initState()
    throws DigestAlgorithmException
  {
    super.initState();
    
    this.state[0] = -3766243637369397544L;
    this.state[1] = 7105036623409894663L;
    this.state[2] = -7973340178411365097L;
    this.state[3] = 1526699215303891257L;
    this.state[4] = 7436329637833083697L;
    this.state[5] = -8163818279084223215L;
    this.state[6] = -2662702644619276377L;
    this.state[7] = 5167115440072839076L;
  }
}
