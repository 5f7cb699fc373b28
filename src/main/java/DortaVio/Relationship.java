package DortaVio;

public class Relationship
{

  private String id;
  private String type;
  private String target;
  private String name;
  private boolean external;

  public Relationship()
  {

  }

  Relationship(XmlNode node, String baseUri)
  {
    for (int x = 0; x < node.attributeFilters.size(); x++)
    {
      XmlAttribute attribute = (XmlAttribute) node.attributeFilters.get(x);
      if (attribute.getLocalName().equals("Id"))
      {
        id = attribute.value;
      }
      else if (attribute.getLocalName().equals("Type"))
      {
        type = attribute.value;
      }
      else if (attribute.getLocalName().equals("Target"))
      {
        target = attribute.value;
      }
      else if (attribute.getLocalName().equals("TargetMode"))
      {
        external = attribute.value.equals("External");
      }
    }

    // Internal targets are resolved against the base URI
    if (!StringCodec.isEmpty(target))
    {
      target = (external ? "" : baseUri) + target;
    }
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getTarget()
  {
    return target;
  }

  public void setTarget(String target)
  {
    this.target = target;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  @Override
  public Object clone()
  {
    Relationship r = new Relationship();
    r.setName(name);
    r.setId(id);
    r.setTarget(target);
    r.setType(type);
    r.external = external;

    return r;
  }

  public boolean isExternal ()
  {
    return external;
  }

}
