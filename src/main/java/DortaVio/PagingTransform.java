/*
 * Pages through a result set: it keeps the key of the last processed record and, at end, gives the
 * "pageprovider" object in the context a next-page URL that carries that key as a query parameter.
 */
package DortaVio;

public class PagingTransform extends TableProcessor {
   private static String PAGE_SIZE_ATTR = "transform:pageSize";
   private String keyValue;
   private String keyAttr;
   private String urlParam;
   private int pageSize;
   private int rowCounter;
   boolean finished = true;
   
   @Override
   public void begin(QueryContext2 ctx) throws SqlException {
	   this.keyAttr = StringUtils.defaultIfEmpty(ctx.getAttribute("KeyAttr"), "Id");
      this.urlParam = ctx.getAttribute("UrlParam");
      this.rowCounter = 0;
      String pageSizeS =  ctx.getAttribute(PAGE_SIZE_ATTR);
      this.pageSize = StringUtils.toInt(pageSizeS, -1);
      // With isSingleRow unset or false, finished starts out true.
      this.finished = !StringUtils.toBoolean(ctx.getAttribute("isSingleRow"),false);

   }
   
   @Override
    public void recordProcessed(PropertyBag record) throws SqlException {
       rowCounter++;
       // When pageSize comes out as -1, finished becomes true after the first record.
       this.finished = rowCounter  >= pageSize;
   }
   
   @Override
    public void processRecord(PropertyBag record) throws SqlException {
       keyValue = record.getValue(this.keyAttr);       
   }
   
   @Override
    public void end(QueryContext2 ctx) throws SqlException {
       String url = ctx.getAttribute("url");
       
       // The parameter and everything after it are replaced: "q?a=1&after=5&b=2" with UrlParam
       // "after" and key 9 becomes "q?a=1&after=9"; without the parameter it is appended.
       if (!StringUtils.isNullOrEmpty(keyValue)) {
    	   String urlKeyParm = "&" + urlParam + "=";
    	   int spos = url.indexOf(urlKeyParm);
           if (spos > 0) {
        	   url = url.substring(0, spos + urlKeyParm.length()) + keyValue;
           } else {
        	   url += urlKeyParm + keyValue;
           }   
           
    	   PageProvider nextPage = (PageProvider) ctx.getObject("pageprovider"); 
    	   nextPage.setNextUrl(url);       
       }
   } 
   
   @Override
   public boolean isFinished(){
	   return this.finished;
   } 
}
