package DortaVio;

public interface XmlHandler2
{
  void writeText(String text);
  void writeComment(String text);
  void writeElement(String namespace, String namespacePrefix, String localName, boolean isEmpty);
  void writeEntity(String text);
  void writeError(int code, String message);
  void writeAttributes(String key, String values[]);
  void writeCdata(String text);
  void writeProcessing (String text);
  void writeDeclaration (String text);
  void writeNamespace (String prefix, String localname);
  void writeOpenElement (String namespace, String namespacePrefix, String localName, boolean isEmpty);
  void writeValue (String name, String value);
}
