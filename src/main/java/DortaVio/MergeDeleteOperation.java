package DortaVio;

/**
 * A TypedOperator fixed to the MERGE_DELETE type, with nothing else added.
 */
public class MergeDeleteOperation extends TypedOperator{

	public MergeDeleteOperation(){
		super(OperatorType.MERGE_DELETE);
	}
}
