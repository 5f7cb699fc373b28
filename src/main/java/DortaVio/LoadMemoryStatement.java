package DortaVio;

import java.util.Vector;

class LoadMemoryStatement extends StatementHandle {
   @Override
   protected ResultSetWrapper buildPlan() throws Exception {
      if (this.connection.isEmptyResultMode()) {
         return (new EmptyResultBuilder(this.connection, (Connection2)null)).setData(new ColumnInfo2[0], new Vector()).build();
      } else {
         ParsedStatement parsed = ParsedStatement.parse(this.sessionContext.getStatementInfo().getSql());
         JoinVisitable selection = parsed.getStatement();
         QueryBuilder builder = new QueryBuilder((DialectSupport)null);
         builder.setTable(new TableRef2(selection.getTableName()));
         builder.setSelection(selection);
         CacheStatement cacheStatement = new CacheStatement(false);
         cacheStatement.setCatalog(this.connection.getCatalog(false));
         cacheStatement.setConnection(this.connection);
         cacheStatement.setParsedStatement(new ParsedStatement(builder));
         cacheStatement.setCacheMode(1);
         cacheStatement.prepare();
         return cacheStatement.execute(this.resultFormat);
      }
   }

   @Override
   protected void validate() throws Exception {
      super.validate();
      if (this.loadMemory && !this.connection.hasCapability(128)) {
         throw ExceptionFactory.create("LoadMemoryQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"LOADMEMORY"});
      }
   }
}
