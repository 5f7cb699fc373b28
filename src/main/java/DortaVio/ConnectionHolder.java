package DortaVio;

/**
 * Holds a connection; the field is set to null after calling close().
 */
public class ConnectionHolder implements Disposable {
  public PagedCursor connection = null;

  @Override
  public void close() throws Exception {
    // After the first close the field is null, so later calls do nothing.
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}
