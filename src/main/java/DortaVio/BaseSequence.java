package DortaVio;

class BaseSequence extends DerAlgorithmIdentifier
{
	public BaseSequence()
	{

	}
}
