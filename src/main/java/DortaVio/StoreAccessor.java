package DortaVio;

import java.lang.reflect.Method;

public class StoreAccessor {
  private Object target;
  private Method getStoreMethod;
  public static final String EXTERNAL_TOKEN_PREFIX = "externalToken://";

  public StoreAccessor(Object target)
	  throws Exception 
  {
    this.target = target;
    getStoreMethod = target.getClass().getMethod("getStore", String.class);
  }

  public PropertyStore openStore(String uri)
	  throws Exception 
  {
    Object storeTarget = getStoreMethod.invoke(target, uri);
    return new StoreWrapper(storeTarget);
  }
}
