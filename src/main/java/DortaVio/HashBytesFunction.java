/*
 * Implements HASHBYTES with two arguments: an algorithm name, and a string or byte array to hash.
 * A null argument gives null.
 */
package DortaVio;

import java.sql.Types;

public class HashBytesFunction extends AbstractFunction
{

  public HashBytesFunction()
  {
    super("HASHBYTES", Types.VARBINARY, 2, 2);
  }


  @Override
  public Object evaluate(FunctionContext ctx, Object[] args)
      throws Exception
  {
    checkArgs(args);

    if(isNull(args[0]) || isNull(args[1]))
      return null;

    // The name is matched in lower case, so MD5 and md5 both select the MD5 digest. An
    // unrecognized name returns null.
    String algorithm = args[0].toString().toLowerCase();
    byte[] data = null;

    if(!(args[1] instanceof String) && !(args[1] instanceof byte[]))
      throw ErrorFactory.error("Function", ErrorFactory.message("The parameter is not valid for function HASHBYTES. Only string or binary inputs are accepted."), new Object[0]);

    // A string is converted to bytes with StringUtils.getBytes before hashing, and a byte array is
    // hashed as given.
    if(args[1] instanceof String)
      data = StringUtils.getBytes((String)args[1]);
    else if(args[1] instanceof byte[])
      data = (byte[])args[1];

    if(algorithm.equals("md5"))
      return ColumnCatalog.hash("MD5", data);

    if(algorithm.equals("sha1"))
      return ColumnCatalog.hash("SHA-1", data);

    if(algorithm.equals("sha2_256"))
      return ColumnCatalog.hash("SHA-256", data);

    if(algorithm.equals("sha2_512"))
      return ColumnCatalog.hash("SHA-512", data);

    return null;
  }

}
