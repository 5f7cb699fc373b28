package DortaVio;

public class XmlAttribute extends AbstractCloneable
{
  String localName;
  String namespace;
  String prefix;
  String value;
  
  public XmlAttribute (String localName, String namespace, String prefix, String value)
  {
    super();
    this.localName = localName;
    this.namespace = namespace;
    this.prefix = prefix;
    this.value = value;
  }
  
  public XmlAttribute ()
  {
    this.localName = "";
    this.namespace = "";
    this.prefix = "";
    this.value = "";
  }

  public String getLocalName()
  {
    return localName;
  }

  /** The local name of the attribute. */
  public String getName()
  {
    return localName;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }
  
  public String getPrefix ()
  {
    return this.prefix;
  }
  
  public String getValue()
  {
    return value;
  }
  
  public boolean matches (String name)
  {
    if (name.indexOf (":") > 0)
    {
      return name.equals (prefix + ":" + localName);
    }
    else
    {
      return name.equals (localName);
    }
  }

  @Override
  public boolean equals (Object obj)
  {
    if (obj instanceof String)
    {
      return matches ((String) obj);
    }
    else if (obj instanceof XmlAttribute)
    {
      XmlAttribute other = (XmlAttribute)obj;
      return (namespace.equals (other.namespace) && localName.equals (other.localName));
    }
    else
    {
      return super.equals (obj);
    }
  }

  @Override
  public int hashCode ()
  {
    return super.hashCode ();
  }

  
  
  @Override
  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();
    if (prefix.length () > 0)
    {
      sb.append (prefix + ":");
    }
    int quote = value.indexOf ("\"") >= 0 ? '\'' : '\"';
    sb.append (localName + "=" + (char) quote + value + (char) quote);
    return sb.toString ();
  }

  @Override
  public Object clone () throws CloneNotSupportedException
  {
    return super.clone ();
  }
}
