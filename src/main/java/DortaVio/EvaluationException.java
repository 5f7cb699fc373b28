package DortaVio;

/**
 * An error of the expression evaluator, with the position in the expression where it occurred.
 */
public class EvaluationException extends Exception
{
	private int position;

	public EvaluationException(String message, int position)
	{
		super(message);
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}
}
