/*
 * Preset of HandlerBase built with ROW_THREE.
 */
package DortaVio;

class DefaultHandler extends HandlerBase
{
  public DefaultHandler()
  {
    super(ROW_THREE);
  }
}
