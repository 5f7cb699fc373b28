package DortaVio;

/**
 * Callback taking a visitable and its join context; it may throw any exception.
 */
public interface ResultVisitor {
  /**
   * Method visit.
   * @param visitable JoinVisitable
   * @param join JoinContext
   * @throws Exception
   */
  void visitResult(JoinVisitable visitable, JoinContext join) throws Exception;
}
