/*
 * Reads an Open Packaging Convention zip package and exposes its content types, relationships,
 * document properties and individual parts. open() opens a ZipArchive, then fills contentTypes
 * from [Content_Types].xml, relationships from /_rels/.rels, and properties from the parts those
 * relationships point to. Callers pick a part by setting partName, then either load its bytes into
 * partData, parse it with the shared xmlEngine (whose state the XML getters expose), or replace it
 * with partData. Archive extraction reports bytes through onData: readPart installs partBuffer so
 * the bytes are captured in memory, and any write failure is stored in pendingError and thrown
 * once extraction ends. Other archive and XML callbacks forward to an optional DataSink.
 */
package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Open Packaging Convention (ECMA-376/ISO 29500) archive package.
 */
public class OpcPackage extends ComponentBase implements ArchiveEventHandler, XmlHandler2 {

   /**
    * Path of the archive file that open() hands to ZipArchive; reset() sets it to "".
    */
   private String packagePath;

   // internal

   private ZipArchive packageHandle;
   /**
    * Relationship objects replaced by open(), listRelationships() and loadPartRelationships();
    * findRelationshipTarget and the RelationshipIsExternal property read them, so one of those
    * must have run first.
    */
   private Vector relationships;
   /**
    * One DocumentProperty per child element of each core, extended or custom properties part,
    * filled by open().
    */
   private Vector properties;
   /**
    * One ContentTypeEntry per child of the [Content_Types].xml root, both default (by extension)
    * and override (by part name).
    */
   private Vector contentTypes;
   private String partName = "";
   private byte[] partData = EMPTY_BYTES;
   /**
    * Non-null only while readPart is extracting; onData writes into it in preference to the
    * dataSink.
    */
   private ByteArrayOutputStream partBuffer;
   /**
    * Parser used by parsePart; it reports to this object and builds a tree, and the XML getters
    * below all read its current state.
    */
   private XmlParser xmlEngine = null;

   /**
    * Stays null unless the constructor receives a DataSink, in which case every forwarding
    * callback becomes active.
    */
   private DataSink dataSink = null;

   // config
   private boolean normalizePartNames = true;

   /**
    * A dataSink argument of any other type is ignored, leaving all sink callbacks as no-ops.
    */
   public OpcPackage(Object dataSink, Object eventSrc) {
      super(eventSrc);
      if (dataSink instanceof DataSink) {
         this.dataSink = (DataSink) dataSink;
      }

      xmlEngine = new XmlParser(this, this);
      xmlEngine.setBuildTree(true);
   }

   public String getPackagePath() {
      return packagePath;
   }

   public void setPackagePath(String packagePath) {
      this.packagePath = packagePath;
   }

   public Vector getRelationships() {
      return relationships;
   }

   public Vector getProperties() {
      return properties;
   }

   public Vector getContentTypes() {
      return contentTypes;
   }

   public String getPartName() {
      return partName;
   }

   /**
    * Sets the name of an individual package item to be read into memory.
    *
    * @param partName
    */
   public void setPartName(String partName) {
      // Null becomes "" so later length checks and string operations on partName never meet null.
      this.partName = partName;
      if (this.partName == null) {
         this.partName = "";
      }
   }

   public byte[] getPartData() {
      return partData;
   }

   /**
    * Sets the data of an individual package item to be written.
    *
    * @param partData
    */
   public void setPartData(byte[] partData) {
      // Null becomes EMPTY_BYTES, so a failed load leaves partData empty instead of null.
      this.partData = partData;
      if (this.partData == null) {
         this.partData = EMPTY_BYTES;
      }
   }

   public Vector getNamespaces() {
      return xmlEngine.getNamespaces();
   }

   public boolean isIgnoreNamespaces() {
      return xmlEngine.isIgnoreNamespaces();
   }

   public void setIgnoreNamespaces(boolean ignoreNS) {
      xmlEngine.setIgnoreNamespaces(ignoreNS);
   }

   public Vector getAttributes() {
      return xmlEngine.getAttributes();
   }

   public Vector getChildren() {
      return xmlEngine.getChildren();
   }

   public String getElementName() {
      return xmlEngine.getElementName();
   }

   /**
    * Same value as getElementName.
    */
   public String getNodeName() {
      return xmlEngine.getElementName();
   }

   public String getNamespaceUri() {
      return xmlEngine.getNamespaceUri();
   }

   public String getParentName() {
      return xmlEngine.getParentName();
   }

   public void setXPath(String nodeName) {
      xmlEngine.setXPath(nodeName);
   }

   public String getPrefix() {
      return xmlEngine.getPrefix();
   }

   public String getSubtree() {
      return xmlEngine.getSubtree();
   }

   public String getText() {
      return xmlEngine.getText();
   }

   public boolean isNormalizePartNames() {
      return normalizePartNames;
   }

   public void setNormalizePartNames(boolean normalizePartNames) {
      this.normalizePartNames = normalizePartNames;
   }

   //

   public void open() throws ArchiveException {
      try {

         // A fresh ZipArchive is created on each open with this object as its handlers, so
         // extracted bytes come back through onData.
         packageHandle = new ZipArchive(this, this);
         packageHandle.setArchivePath(packagePath);
         packageHandle.open();
         partName = "";
         partData = EMPTY_BYTES;

         // Content types must load before relationships because readRelationships names each
         // relationship by its target's content type.
         loadContentTypes();

         // read and load package relationships
         relationships = readRelationships("/_rels/.rels");

         // Runs after the root relationships are read, since it scans them for properties parts.
         loadProperties();
      } catch (IOException e) {
         throw (new ArchiveException(e));
      }
   }

   public void close() throws ArchiveException {
      if (packageHandle != null) {
         packageHandle.close();
         packageHandle = null;
      }

      // Clears the parser so the XML getters stop reporting the previous part.
      xmlEngine.reset();

      partName = "";
      partData = EMPTY_BYTES;
   }

   public void listRelationships() throws ArchiveException {
      try {
         // Unlike open(), this walks relationships recursively and collects every relationship
         // reachable from the root rels part into one flat list.
         relationships = new Vector();
         loadRelationships("/_rels/.rels", relationships);
      } catch (IOException e) {
         throw (new ArchiveException(e));
      }
   }

   public void loadPartRelationships() throws ArchiveException {
      String relName;
      String itemName;
      if (partName == null) {
         partName = "";
      }

      // Only one leading separator is removed, so "/word/document.xml" becomes
      // "word/document.xml".
      if (partName.startsWith("/") || partName.startsWith("\\")) {
         partName = partName.substring(1);
      }

      try {
         if (partName.length() > 0) {
            // For "word/document.xml" this gives "word" and "document.xml", so the rels part read
            // is "word/_rels/document.xml.rels"; a root-level "a.xml" gives "/_rels/a.xml.rels".
            relName = parentPath(partName);
            itemName = fileName(partName);

            relationships = readRelationships(relName + "/_rels/" + itemName + ".rels");
         } else {
            relationships = readRelationships("/_rels/.rels");
         }
      } catch (IOException e) {
         throw (new ArchiveException(e));
      }
   }

   public void parsePart() throws ArchiveException {
      // Reset first so the getters reflect only this part; with an empty partName nothing is
      // parsed and the engine stays empty.
      xmlEngine.reset();

      InputStream in = null;

      try {
         if (partName.length() > 0) {
            in = openPart(partName);

            xmlEngine.parse(in);
         }
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException ignore) {
            }
         }
      }
   }

   public String getPropertyValue(String name, String namespaceUrl) {

      // Name matches ignoring case but the namespace must match exactly; no match yields "" rather
      // than null.
      DocumentProperty property = findProperty(name, namespaceUrl);

      if (property == null) {
         return "";
      }

      return property.getValue();
   }

   public String getContentType() throws ArchiveException {
      return findContentType(partName);
   }

   public void loadPartData() throws ArchiveException {
      Object throwable = null;

      // The name is normalised before lookup, e.g. "word/./media/../document.xml" becomes
      // "/word/document.xml", and readPart then strips the leading slash.
      byte[] rawdata = readPart(normalizePath(partName));

      // Stored before the null check, so a missing part leaves partData as EMPTY_BYTES when the
      // exception is thrown.
      setPartData(rawdata);

      if (rawdata == null) {
         throw (new ArchiveException(268, "Part \"" + partName + "\" was not found or it's stored in interleaved format."));
      }

   }

   public void replacePart() throws ArchiveException {

      // An empty part cannot be written, so empty or null partData is rejected before the archive
      // is touched.
      if (partData == null || partData.length == 0) {
         throw (new ArchiveException(269, "PartData is null or empty. Can't replace a part with no content."));
      } else {

         // find part
         String partName2 = trimLeadingSlash(this.partName);

         // The entry name must match exactly after one leading slash is removed; unlike
         // loadPartData no path normalisation is applied.
         ArchiveEntry part = findPart(partName2);

         if (part == null) {
            throw (new ArchiveException(268, "Part \"" + partName + "\" was not found or it's stored in interleaved format."));
         } else {

            // The new bytes go to a temporary file that becomes the entry's source, then the
            // archive is asked to update that entry with overwriting enabled.
            part.setSourcePath(writeTempFile(partData).getAbsolutePath());
            packageHandle.setOverwrite(true);
            packageHandle.updateEntry(partName2);
         }

      }

   }

   public String findRelationshipTarget(String relType) throws ArchiveException {
      // Returns the target of the first relationship whose type equals relType exactly, or "" when
      // none does.
      for (int i = 0; i < relationships.size(); i++) {
         Relationship rel = (Relationship) relationships.get(i);

         if ((relType.equals(rel.getType()))) {
            return rel.getTarget();
         }
      }

      return "";
   }

   public void reset() {
      // Closes the archive, then restores empty lists and the default normalisation flag so
      // getters return empty vectors rather than null.
      close();

      packagePath = "";
      relationships = new Vector();
      properties = new Vector();
      contentTypes = new Vector();

      normalizePartNames = true;

   }

   @Override
   protected String handleProperty(PropertyRequest prop) throws ArchiveException {
      // "normalizePartName" returns "true" or "false" on get and parses a boolean on set;
      // "RelationshipIsExternal" is read-only and indexed; every other property goes to the base
      // class.
      if (prop.is("normalizePartName")) {
         if (prop.isGet()) {
            return "" + isNormalizePartNames();
         } else {
            setNormalizePartNames(prop.getBoolean());
         }
      } else if (prop.is("RelationshipIsExternal")) {
         int relIndex = prop.getIndex();

         if (prop.isGet()) {

            // The index must lie within the current relationships list, otherwise Vector.get
            // throws.
            Relationship rel = (Relationship) getRelationships().get(relIndex);

            return "" + rel.isExternal();
         }
      } else {
         return super.handleProperty(prop);
      }

      return "";

   }

   private static String normalizePath(String path) {
      // Splits on "/", trims components, drops empty and "." components and lets ".." remove the
      // previous one, then rejoins with a leading "/", e.g. "a//b/../c" becomes "/a/c".
      String[] components = path.split("[\\/]");

      Vector<String> nparts = new Vector<String>();

      for (int i = 0; i < components.length; i++) {
         String comp = components[i].trim();

         if (StringCodec.isEmpty(comp) || comp.equals(".")) {
            // ignore empty components
         } else if (comp.equals("..")) {
            // drop the previous component
            nparts.removeElementAt(nparts.size() - 1);
         } else {
            nparts.add(comp);
         }
      }

      StringBuffer buf = new StringBuffer();

      for (int i = 0; i < nparts.size(); i++) {
         buf.append('/').append(nparts.elementAt(i).toString());
      }

      // An input with no usable components yields "".
      return buf.toString();
   }

   private File writeTempFile(byte[] data) throws ArchiveException {
      OutputStream out = null;

      try {
         // The file is created in the default temporary directory and returned so the caller can
         // use its absolute path.
         File temp = File.createTempFile("zoxftemp", null);

         out = new FileOutputStream(temp.getAbsolutePath());
         out.write(data);
         out.flush();
         return temp;
      } catch (IOException e) {
         throw new ArchiveException(e);
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException ignore) {
            }
         }
      }
   }

   private DocumentProperty findProperty(String name, String namespaceUrl) {
      for (int i = 0; i < properties.size(); i++) {
         DocumentProperty prop = (DocumentProperty) properties.get(i);

         if (name.equalsIgnoreCase(prop.getName()) && prop.getNamespace().equals(namespaceUrl)) {
            return prop;
         }
      }

      return null;
   }

   private String findContentType(String partName) {
      // Extension after the last dot, e.g. "/word/document.xml" gives "xml"; a dot at position 0
      // yields no extension.
      int p = partName.lastIndexOf('.');

      String pext = "";

      if (p > 0) {
         pext = partName.substring(p + 1);
      }

      String ctype = "";

      for (int i = 0; i < contentTypes.size(); i++) {
         ContentTypeEntry type = (ContentTypeEntry) contentTypes.get(i);

         // The first default entry whose extension matches sets ctype; every override entry is
         // still checked against the whole part name and returns at once, so a matching override
         // wins over any default.
         if (ctype.length() == 0 && !type.isOverride()) {
            if (pext.equalsIgnoreCase(type.getKey())) {
               ctype = type.getContentType();
            }
         } else {
            // Override keys are compared with the full name, so leading slashes must agree for a
            // match.
            if (type.isOverride() && partName.equalsIgnoreCase(type.getKey())) {
               return type.getContentType();
            }
         }
      }

      return ctype;
   }

   private void loadProperties() throws IOException, ArchiveException {
      properties = new Vector();

      // check the root relationships

      for (int i = 0; i < relationships.size(); i++) {
         Relationship rel = (Relationship) relationships.get(i);

         // Only the three property relationship types below cause a part to be read into
         // properties.
         if (isPropertiesRelationship(rel)) {
            loadProperty(rel);
         }
      }

   }

   private boolean isPropertiesRelationship(Relationship rel) {
      return rel.getType().equals("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties") || rel.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties")
            || rel.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties");
   }

   private void loadProperty(Relationship rel) throws IOException {
      // A missing target part yields null and is skipped without error.
      InputStream in = openPart(rel.getTarget());

      if (in != null) {
         try {
            // A separate parser keeps xmlEngine's state untouched while properties load.
            XmlParser parser = new XmlParser(null, new Object());

            parser.setBuildTree(true);
            parser.parse(in);

            // fetch all properties, it can be any property type here

            XmlNode node = parser.rootElement.getFirstChild();

            // Each child of the root element becomes one property, whatever its element name.
            while (node != null) {

               DocumentProperty prop = new DocumentProperty(node);
               properties.add(prop);

               node = node.getNextSibling();
            }
         } finally {
            if (in != null) {
               try {
                  in.close();
               } catch (IOException ignore) {
               }
            }
         }
      }
   }

   private void loadRelationships(String fileName, Vector relationships) throws IOException, ArchiveException {
      // Recurses from the given rels part into the rels part of each target, appending every
      // relationship found to the caller's list.
      Vector rels = readRelationships(fileName);

      for (int i = 0; i < rels.size(); i++) {
         Relationship rel = (Relationship) rels.get(i);

         // Checked before adding, so a target's own rels part is read only the first time that
         // target appears, which stops cycles.
         boolean visited = hasTarget(relationships, rel.getTarget());

         relationships.add(rel);

         String partPath = parentPath(rel.getTarget());
         String partName = fileName(rel.getTarget());

         if (!visited) {
            // For target "/word/document.xml" the next rels part is
            // "/word/_rels/document.xml.rels".
            loadRelationships(partPath + "/_rels/" + partName + ".rels", relationships);
         }
      }

   }

   private boolean hasTarget(Vector relationships, String target) {
      for (int i = 0; i < relationships.size(); i++) {
         Relationship r = (Relationship) relationships.get(i);

         // A null target never counts as visited.
         if (target != null && target.equals(r.getTarget())) {
            return true;
         }
      }

      return false;
   }

   private Vector readRelationships(String relFileName) throws IOException, ArchiveException {
      Vector relationships = new Vector();
      // A missing rels part yields an empty list, not an error.
      InputStream in = openPart(relFileName);

      if (in == null) {
         return relationships;
      }

      try {
         XmlParser parser = new XmlParser(null, new Object());

         parser.setBuildTree(true);
         parser.parse(in);

         parser.setXPath("/Relationships");

         // The name must contain "_rels"; the prefix before it is the source folder, e.g.
         // "word/_rels/document.xml.rels" gives "word/" and then "/word/".
         String source = relFileName.substring(0, relFileName.indexOf("_rels"));

         if (!source.startsWith("/")) {
            source = "/" + source;
         }

         // Each child of the Relationships element becomes one Relationship.
         XmlNode node = parser.selectedNode.getFirstChild();

         while (node != null) {

            Relationship rel = new Relationship(node, source);

            // Only internal targets are normalised; external targets keep their value unchanged.
            if (isNormalizePartNames()) {
               if (!rel.isExternal()) {
                  rel.setTarget(normalizePath(rel.getTarget()));
               }
            }

            // The relationship's name is set to the content type of its target, or "" when none
            // matches.
            rel.setName(findContentType(rel.getTarget()));

            relationships.add(rel);
            node = node.getNextSibling();
         }

         return relationships;
      } finally {
         in.close();
      }
   }

   private void loadContentTypes() throws IOException {
      this.contentTypes = new Vector();

      // Without a content types part the list stays empty and findContentType returns "".
      InputStream in = openPart("/[Content_Types].xml");

      if (in != null) {
         try {
            XmlParser parser = new XmlParser(null, new Object());

            parser.setBuildTree(true);
            parser.parse(in);

            // all nodes are content types, override and default
            XmlNode node = parser.rootElement.getFirstChild();

            while (node != null) {
               this.contentTypes.add(new ContentTypeEntry(node));
               node = node.getNextSibling();
            }
         } finally {
            if (in != null) {
               try {
                  in.close();
               } catch (IOException ignore) {
               }
            }
         }
      }
   }

   private byte[] readPart(String partName) throws ArchiveException {

      // Cleared first so an error left from an earlier extraction is not thrown here.
      pendingError = null;

      // Returns null when no archive entry has this name, which callers treat as a missing part.
      String pname = findPartName(partName);

      if (pname == null) {
         return null; // part could not be found
      }

      // Extracting to a stream makes the archive deliver bytes through onData, which writes them
      // into partBuffer.
      packageHandle.setExtractToStream(true);
      packageHandle.setOverwrite(false);
      partBuffer = new ByteArrayOutputStream();

      try {
         // read part in buffer

         packageHandle.extract(pname);

         return partBuffer.toByteArray();
      } finally {
         try {
            partBuffer.close();
         } catch (IOException ignore) {
         }

         // Cleared so later onData calls go to the dataSink again.
         partBuffer = null;

         // A buffer write failure recorded by onData is thrown here, after extraction, instead of
         // the collected bytes.
         if (pendingError != null) {
            throw pendingError;
         }
      }

   }

   private InputStream openPart(String fileName) throws ArchiveException {

      // Wraps the part bytes in a stream, or returns null when the part does not exist.
      byte[] partData = readPart(fileName);

      if (partData != null) {
         return new ByteArrayInputStream(partData);
      }

      return null;
   }

   private String findPartName(String fileName) {

      String partName2 = trimLeadingSlash(fileName);

      if (hasPart(partName2)) {
         return partName2;
      }

      return null;
   }

   private String trimLeadingSlash(String fileName) {
      String partName2 = fileName;

      if (partName2.startsWith("/")) {
         partName2 = partName2.substring(1);
      }
      return partName2;
   }

   private ArchiveEntry findPart(String partPath) {
      Vector parts = packageHandle.getEntries();

      for (int i = 0; i < parts.size(); i++) {
         ArchiveEntry p = (ArchiveEntry) parts.get(i);

         // Entry names are compared exactly and case-sensitively.
         if (partPath.equals(p.getName())) {
            return p;
         }
      }

      return null;
   }

   private boolean hasPart(String partPath) {
      return findPart(partPath) != null;
   }

   private String parentPath(String fileName) {
      // "/word/document.xml" gives "/word"; "a.xml" and "/a.xml" both give "".
      int p = fileName.lastIndexOf('/');

      if (p > 0) {
         return fileName.substring(0, p);
      }

      return "";
   }

   private String fileName(String fileName) {
      // Text after the last slash, or the whole name when there is none.
      int p = fileName.lastIndexOf('/');

      if (p >= 0) {
         return fileName.substring(p + 1, fileName.length());
      }

      return fileName;
   }

   /////////// DATA SINK //////////

   public void onFileList(int fileCount, String[] names) {
   }

   public void onFlags(int index, boolean[] bools) {
      // Each forwarding callback below does nothing when no DataSink was supplied.
      if( dataSink != null ) {
         dataSink.setFlagsAt(index, bools);
      }
   }

   public void onMode(int index) {
      if( dataSink != null ) {
         dataSink.setMode(index);
      }
   }

   public void onProgress(String action, int count, int page, String filename, boolean[] flags) {
      if (dataSink != null) {
         // The count is used as the sink index and the text combines action and file name.
         dataSink.setStringAt(count, action + " File: " + filename);
      }
   }

   public void onColumns(String[] columns, boolean[] flags) {
      if (dataSink != null) {
         dataSink.setColumnFlags(columns, flags);
      }
   }

   public void onData(byte[] data, String fileName, long fileSize, int currentBytes) {

      // buffer has priority over datasink
      if (partBuffer != null) {
         try {
            partBuffer.write(data);
         } catch (IOException e) {
            // Stored rather than thrown, because readPart checks pendingError once extraction
            // returns.
            pendingError = new ArchiveException(e);
         }
      } else if (dataSink != null) {
         dataSink.writeBytes(data, fileName, fileSize, currentBytes);
      }
   }

   @Override
   public void writeError(int code, String message) {
      if (dataSink != null) {
         dataSink.setStringAt(code, message);
      }
   }

   public void writeText(String msg) {
      if (dataSink != null) {
         dataSink.setText(msg);
      }
   }

   public void writeComment(String msg) {
      if (dataSink != null) {
         dataSink.setTableName(msg);
      }
   }

   public void writeElement(String qname, String localName, String namespaceURI, boolean hasAttributes) {
      if (dataSink != null) {
         dataSink.addEntry(qname, localName, namespaceURI, hasAttributes);
      }
   }

   public void writeEntity(String msg) {
      if (dataSink != null) {
         dataSink.setPath(msg);
      }
   }

   public void writeAttributes(String name, String values[]) {
      if (dataSink != null) {
         dataSink.setOptions(name, values);
      }
   }

   public void writeCdata(String chars) {
      if (dataSink != null) {
         dataSink.setHost(chars);
      }
   }

   public void writeProcessing(String msg) {
      if (dataSink != null) {
         dataSink.setUser(msg);
      }
   }

   public void writeDeclaration(String msg) {
      if (dataSink != null) {
         dataSink.setPassword(msg);
      }
   }

   public void writeNamespace(String msg, String uri) {
      if (dataSink != null) {
         // Both writeNamespace and writeValue call putProperty, so the sink receives them the same
         // way.
         dataSink.putProperty(msg, uri);
      }
   }

   public void writeOpenElement(String qname, String localName, String namespaceURI, boolean isRoot) {
      if (dataSink != null) {
         dataSink.removeEntry(qname, localName, namespaceURI, isRoot);
      }
   }

   public void writeValue(String msg, String value) {
      if (dataSink != null) {
         dataSink.putProperty(msg, value);
      }
   }

}
