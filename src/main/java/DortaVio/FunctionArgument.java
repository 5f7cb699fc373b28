package DortaVio;

/**
 * An argument of a function expression: it knows the type of its value.
 */
public interface FunctionArgument {

	TypeDescriptor resolveType(QueryContext context) throws Exception;
}
