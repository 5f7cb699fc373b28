/*
 * Sets two option fields, then loads defaults, ignoring any exception the load throws. clone
 * builds a fresh instance and copies this one's state into it with copyTo.
 */
package DortaVio;

public class DefaultSettings extends BaseSettings
{
	public  DefaultSettings()
	{
		OPTION_256 = 256;
		NO_LIMIT = 136;
		
		try
		{
			loadDefaults();
		}catch(Exception ex){}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		DefaultSettings settings = new DefaultSettings();
		copyTo(settings);
		return settings;
	}
}
