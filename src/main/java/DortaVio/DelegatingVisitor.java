package DortaVio;

/**
 * A <code>ReaderVisitorBase</code> subclass that delegates
 * to the <code>processReader</code> method for every reader it visits.
 */
class DelegatingVisitor extends ReaderVisitorBase
{

  /**
   * Exceptions from processReader propagate to whoever calls visit.
   */
  @Override
  protected void visit(DataReader reader) throws Exception
  {
    processReader(reader);
  }

}
