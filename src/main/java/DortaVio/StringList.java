/*
 * Keeps a growable list of strings backed by a Vector, with lenient reads: out-of-range or null
 * slots read as an empty string, and non-numeric ones read as 0. The append, set and remove
 * methods always return 0.
 */
package DortaVio;

import java.util.Vector;

public class StringList
{
  private Vector elements = new Vector();

  public String getElement(int pos)
  {
    // Negative, too large or null positions all give "", so getLength and getInt return 0 for
    // them.
    if (pos < 0 || pos >= elements.size())
      return "";
    else if (elements.elementAt(pos) == null)
      return "";
    else
      return elements.elementAt(pos).toString();
  }

  public int appendInt(int val)
  {
    elements.addElement("" + val);
    return 0;
  }

  public int appendElement(String val)
  {
    elements.addElement(val);
    return 0;
  }

  public int appendPrefix(String val, int len)
  {
    // Long prefixes are clamped to the string: ("abcdef", 3) adds "abc" and ("ab", 5) adds "ab".
    if (len > val.length())
      len = val.length();

    elements.addElement(val.substring(0, len));
    return 0;
  }

  public int resize(int newsize)
  {
    // Growing pads with null slots, which read back as "", and shrinking drops the tail.
    elements.setSize(newsize);
    return 0;
  }

  public int setElement(int pos, String val)
  {
    // Unlike getElement, pos must already be within size, or Vector throws; call resize first to
    // grow.
    elements.setElementAt(val, pos);
    return 0;
  }

  public int setIntElement(int pos, int val)
  {
    elements.setElementAt("" + val, pos);
    return 0;
  }

  public int size()
  {
    return elements.size();
  }

  public void clear()
  {
    elements.setSize(0);
  }

  public int getInt(int pos)
  {
    try
    {
      // Any parse failure, including an empty slot, gives 0.
      return Integer.parseInt(getElement(pos));
    }
    catch(Exception e)
    {
    }
    
    return 0;
  }

  public int getLength(int pos)
  {
    return getElement(pos).length();
  }

  public int indexOf(String str)
  {
    return elements.indexOf(str);
  }

  public int removeElement(int pos)
  {
    // Out-of-range positions are ignored.
    if (pos >= 0 && pos < elements.size())
      elements.removeElementAt(pos);

    return 0;
  }

  public String[] toArray()
  {
    return (String[])elements.toArray(new String[0]);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    
    if (elements.size() > 0)
    {
      sb.append(elements.elementAt(0).toString());
      for (int i = 1; i < elements.size(); i++)
      {
        sb.append(",");
        sb.append(elements.elementAt(i).toString());
      }
    }
    
    sb.append("]");
    return sb.toString();
  }
}
