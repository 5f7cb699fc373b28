/*
 * Exposes the request's cookie data as a named data scope, mapping names of the form host:item
 * onto stored keys joined by a triple-underscore separator. getCookie and setCookie split a name
 * at its first ':' and lowercase the host part. listCookies turns stored keys back into host:item
 * form and filters them by a wildcard pattern.
 */
package DortaVio;

import java.util.Vector;

class CookieStore extends DataScope 
{
	public static final String COOKIE_STORE_NAME = "_cookies";	
	
	private static final String SEPARATOR = "___";
	
	public String pattern;
	
	private CookieData store;
	
	private ServiceContext session;
	
	public CookieStore(ServiceContext owner)
	{
		super();
		this.pattern = "*";
		
		this.store = null;
		this.session = null;
		
		scopeName = COOKIE_STORE_NAME;
		this.store = HttpContextHolder.getCookieData();
		this.session = owner;
	}
	
	@Override
	public HttpResponseInfo withPattern(String pattern, boolean ignoreCase) 
	{
		CookieStore cookieStore = new CookieStore(session);
		cookieStore.pattern = pattern;
		return cookieStore;
	}
	
	@Override
	public String getCookie(String name, boolean createIfDontExist) 
	{
		String host 	= "";
		String itemId 	= name;
		String value 	= "";
		
		// Splits at the first ':' (char code 58): Example.com:sid reads the key example.com___sid,
		// and a name without a colon reads the bare item key. A missing cookie yields an empty
		// string on both branches.
		int sep = name.indexOf(58); 
		if (sep != -1) 
		{
			host 	= name.substring(0, sep).toLowerCase();
			itemId 	= name.substring(sep + 1);
		}
		
		if (host.length() <= 0) 
		{
			if (store.read().get(itemId) != null) 
				value = store.read().get(itemId);
		} 
		else 
		{
			value = store.read().get(host + SEPARATOR + itemId);
			if (value == null) value = "";
		}
		return value;
	}
	
	@Override
	public Vector listCookies(String name, boolean startOnly) 
	{
		if (name == null) 
			name = "*";
		
		Vector cookies = new Vector();
		
		String h = "";
		if (store != null) 
		{
			String[] cookieIds =  store.read().keys();
			
			String cookie;
			for (int i = 0; i < cookieIds.length; i++) 
			{
				cookie = "";
				
				String str;
				// Keys with no separator, or with one at position 0, are listed unchanged;
				// otherwise only the first separator becomes a colon.
				if ((cookieIds[i].indexOf(SEPARATOR) == -1) || (cookieIds[i].indexOf(SEPARATOR) == 0)) 
					str = cookieIds[i];
				else  
					str = cookieIds[i].replaceFirst(SEPARATOR, ":");
				
				// A key is kept only when it matches both the requested name and this store's
				// pattern, which defaults to *.
				if (PatternMatcher.matches(str, name) && PatternMatcher.matches(str, this.pattern)) 
					cookies.add(str);
			}
		}
		return cookies;
	}
	
	@Override
	public void setCookie(String name, String value) 
	{
		String host 	= "";
		String itemId 	= name;
		
		int sep = name.indexOf(58); 
		if (sep != -1) 
		{
			host = name.substring(0, sep).toLowerCase();
			itemId = name.substring(sep + 1);
		}		
		// Writes are dropped when no cookie data was available at construction.
		if (store != null) 
		{
			if (host.length() <= 0) 
				store.edit().put(itemId, value);
			else 
				store.edit().put(host + SEPARATOR + itemId, value);
		}
	}	
}
