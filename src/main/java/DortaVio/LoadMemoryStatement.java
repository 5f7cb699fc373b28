/*
 * Runs a LOADMEMORY statement. When the connection is offline it returns an empty result with no
 * columns. Otherwise it reparses the SQL and rebuilds a query over the statement's table. It then
 * executes that query through a CacheStatement in cache mode 1 with the original parameters.
 * validate rejects the operation when caching is requested and the connection lacks flag 128.
 */
package DortaVio;

import java.util.Vector;

class LoadMemoryStatement extends StatementHandle {
   @Override
   protected ResultSetWrapper executeStatement() throws Exception {
      if (this.connection.isOffline()) {
         return (new EmptyResultBuilder(this.connection, (Connection2)null)).setData(new ColumnInfo2[0], new Vector()).build();
      } else {
         ParsedStatement parsed = ParsedStatement.parse(this.parsedStatement.getSql());
         JoinVisitable selection = parsed.getStatement();
         QueryBuilder builder = new QueryBuilder((DialectSupport)null);
         builder.setTable(new TableRef2(selection.getTableName()));
         builder.setSelection(selection);
         CacheStatement cacheStatement = new CacheStatement(false);
         cacheStatement.setCatalog(this.connection.getCatalog());
         cacheStatement.setConnection(this.connection);
         cacheStatement.setStatement(new ParsedStatement(builder));
         cacheStatement.setCacheMode(1);
         // The catalog, connection, statement and cache mode are all set before prepare, and
         // prepare runs before execute.
         cacheStatement.prepare();
         return cacheStatement.execute(this.parameters);
      }
   }

   @Override
   protected void validate() throws Exception {
      super.validate();
      if (this.checkCache && !this.connection.hasFlag(128)) {
         throw ExceptionFactory.create("LoadMemoryQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"LOADMEMORY"});
      }
   }
}
