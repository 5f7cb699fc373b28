/*
 * Preset of SettingsBase: maxSize 256, midSize 168, minSize 128.
 */
package DortaVio;

public class DefaultSettings2 extends SettingsBase
{
  public DefaultSettings2()
  {
    this.maxSize = 256;
    this.midSize = 168;
    this.minSize = 128;
  }
}
