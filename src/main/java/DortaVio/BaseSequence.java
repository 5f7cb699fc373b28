package DortaVio;

/**
 * Base of the SEQUENCE codecs that read their fields in parseFields.
 */
class BaseSequence extends BaseHandler
{
	public BaseSequence()
	{

	}
}
