/*
 * Rewrites a call to CURTIME or CURRENT_TIME with no arguments, matched case-insensitively, into a
 * DATE_FORMAT call over CURRENT_TIMESTAMP with a time-of-day pattern, keeping the original alias
 * when present.
 */
package DortaVio;

final class CurTimeRewriter implements TreeRewriter {
   
   private static final String CURTIME_KEYWORD = "CURTIME";
   private static final String CURRENT_TIME_KEYWORD = "CURRENT_TIME";

   private static final ColumnList<AbstractSignatureNode> mappings;
   
   static {
      // Built once and shared by every node that rewrite returns, so it must not be modified.
      mappings = new ColumnList<AbstractSignatureNode>();
      mappings.add(new ColumnSpec2("CURRENT_TIMESTAMP", new ColumnList<AbstractSignatureNode>()));
      mappings.add(new LiteralValue(new Range(DataType.STRING, "%H:%i:%s")));
   }

   @Override
   public AbstractSignatureNode rewrite(Column col) throws Exception {
      // Callers must check matches first; any column other than ColumnSpec2 fails this cast.
      ColumnSpec2 fc = (ColumnSpec2) col;
      
      if(fc.hasAlias()) {
         return new ColumnSpec2("DATE_FORMAT", fc.getName(), mappings);
      } else {
         return new ColumnSpec2("DATE_FORMAT", mappings);
      }
   }
   
   @Override
   public boolean matches(Column col) {
      if(!(col instanceof ColumnSpec2))
         return false;

      ColumnSpec2 fc = (ColumnSpec2) col;
      
      return (StringUtils.equalsIgnoreCase(CURTIME_KEYWORD, fc.getFunctionName()) ||
            StringUtils.equalsIgnoreCase(CURRENT_TIME_KEYWORD, fc.getFunctionName()))
            && 0 == fc.getArguments().size();
   }
}
