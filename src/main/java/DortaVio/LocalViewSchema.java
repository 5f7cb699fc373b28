package DortaVio;

/**
 * Adds no members, inheriting everything from IsNumericFunction.
 */
public class LocalViewSchema
  extends IsNumericFunction
{}
