/*
 * Empty abstract Cloneable base with a package-private constructor.
 */
package DortaVio;

public abstract class CloneableBase implements Cloneable
{

  CloneableBase()
  {
  }

}
