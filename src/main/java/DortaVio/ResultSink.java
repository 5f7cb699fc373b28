/*
 * Declares the write calls an output sink must offer on top of OutputTarget; it holds no state or
 * code of its own. Most calls identify what they write by a string id, an integer type code, or
 * both. Several come as a plain form and a form aimed at a given id, such as writeCode with
 * writeCodeFor, writeTyped with writeTypedFor, and writeText with writeTextFor.
 */
package DortaVio;

public abstract interface ResultSink extends OutputTarget {
	abstract public void writeCode(int t, String id);
	abstract public void writeCodeFor(String localId, int t, String id);	
	abstract public void writeTyped(int t, String id);
	abstract public void writeAlias(String id, String altName);
	abstract public void writeFlags(String id, boolean[] value);
	abstract public void writeAttribute(String id, String attName, String element, String attValue, String comment, boolean recurse);
	abstract public void writeTypedFor(String id, int t, String text);
	abstract public void writeCodeAttribute(int t, String id, String attr);
	abstract public void writeLabel(String label);
	abstract public void endLabel(String label);
	abstract public void writeText(String text, String altName, String attr, boolean newLine);
	abstract public void writeName(String name);
	abstract public void writeType(int type);
	abstract public void writeTypedText(int t, String text);
	abstract public void writeList(String text, String[] value);
	abstract public void writeId(String id);
	abstract public void writeRef(String id);
	abstract public void writeKey(String id);
	abstract public void writeAlternate(String id, String alt);
	abstract public void writeTextFor(String id, String altName, String attr, boolean newLine);
	abstract public void writePair(String id, String alt);
	abstract public void writeCount(int id);
	abstract public void writeBlock(int t, long prefix, int count, byte[] data);
}
