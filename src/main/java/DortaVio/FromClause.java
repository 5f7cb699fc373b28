package DortaVio;

/** Represents a FROM clause. */
final class FromClause extends SqlClause {

  /**
   * Leaves the lists and positions unset; clone fills them in.
   */
  public FromClause() {}

  /**
   * Creates a new instance of the from clause parser.
   * @param stream Token stream to parse from.
   * @throws java.lang.Exception A parsing error occured.
   */
  public FromClause(TokenStream stream) throws Exception {
    super(stream);

    // FROM MyTable tbody1, 
    //      MyTable2 tbody2

    // Read FROM
    stream.expect("FROM");

    // Iteratively parse the tables
    TableReferenceParser primaryTable = new TableReferenceParser(stream);

    // At least one table reference is always parsed, and the same parser is reused. A comma means
    // another table follows; any other token ends the list.
    for (;;) {
      primaryTable.parse();
      tables.add(primaryTable.getResult());

      // Read comma
      if (!stream.peek().matches(",")) {
        break;
      }
      stream.next();
    }
  }

  /**
   * Creates a shallow copy of the current object.
   * @return A shallow copy.
   */
  @Override
  public Object clone() {
    FromClause copy = new FromClause();
    // The tables and joins lists are shared, not copied, so changes through either object affect
    // both.
    copy.tables = tables;
    copy.joins = joins;
    copy.startPosition = startPosition;
    copy.endPosition = endPosition;
    return copy;
  }

}
