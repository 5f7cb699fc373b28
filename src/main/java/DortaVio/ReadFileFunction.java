/*
 * Implements an rsb:read operation: getInfo describes its inputs, and execute reads the named file
 * as UTF-8 text into a reader built from the context.
 */
package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads an rsb item from a file.
 */
public class ReadFileFunction implements Command {

  @Override
  public String getInfo() { 
    return "<rsb:info desc='Reads an rsb item from a file.'>" + 
        "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
        "<input name=file desc='The path of the file from which to read the item.'" +
        " required='true'/>" +
        "<input name=format desc='The format of the file.'" +
        " values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>" +
        "<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined" +
        " properties only.' def='false'/>" +
        "<input name=params:* desc='Specifies parameters for a vCard properties." +
        " For example, params:tel@type=WORK.' />" +
        "<output name=* desc='The output varies depends on the file.'/></rsb:info>";
  }
    
  @Override
  public void execute(QueryContext2 ctx) throws SqlException { 
    String file = ctx.getInput("file");
    // A missing or empty file name and a nonexistent path are rejected with distinct messages
    // before any stream is opened.
    if (file != null && !file.equals("")) {
      if (!new File(file).exists())
        throw new SqlException("rsb:read", "Unable to find the file specified.");
      
      FormattedItemReader vs = FormattedItemReader.create(ctx);
      
      InputStreamReader ir = null;
      FileInputStream fi = null;
      // Any exception from opening or reading becomes the same open error.
      try { 
        fi = new FileInputStream(file);
        ir = new InputStreamReader(fi, "UTF-8");
        vs.read(ir);
      }
      catch (Exception e) { throw new SqlException("rsb:read", "Unable to open the file."); }
      finally {
        // Both streams are closed whether reading succeeded or not; close errors are ignored so
        // they cannot replace the reading error.
        try {
          if (ir != null) ir.close();
          if (fi != null) fi.close();
        }
        catch (Exception e) {}
      }
    }
    else {
      throw new SqlException("rsb:read", "The file name cannot be null.");
    }
  }
}
