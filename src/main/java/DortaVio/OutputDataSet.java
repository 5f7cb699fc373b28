package DortaVio;

import java.util.Vector;

/**
 * The fields of the output of a script: the <code>attr</code> and <code>output</code> elements
 * of its <code>rsb:info</code> element.
 */
public class OutputDataSet
{
	/** The fields ({@link FieldInfo}) in the order the script declares them. */
	public final Vector fields = new Vector();

	/**
	 * The fields the script declares; null when the script has no rsb:info element.
	 */
	public static OutputDataSet fromScript(ScriptFile script) throws SqlException
	{
		if (script.root == null)
			script.parse();
		ParserContext element = script.getScriptElement();
		if (element == null)
			return null;
		ParserContext info = null;
		for (int i = 0; i < element.childCount() && info == null; i++)
			if (element.getChild(i).getLocalName().equalsIgnoreCase("info"))
				info = element.getChild(i);
		if (info == null)
			return null;
		OutputDataSet dataSet = new OutputDataSet();
		for (int i = 0; i < info.childCount(); i++)
		{
			ParserContext c = info.getChild(i);
			String kind = c.getLocalName().toLowerCase();
			if (!kind.equals("attr") && !kind.equals("output"))
				continue;
			String name = c.getAttribute("name");
			if (StringUtils.isNullOrEmpty(name))
				continue;
			String type = null;
			for (int j = 0; j < c.attributes.size(); j++)
			{
				ItemEntry a = (ItemEntry)c.attributes.get(j);
				String local = a.getLocalName() == null ? a.getName() : a.getLocalName();
				if (local.equalsIgnoreCase("type"))
					type = a.getValue();
			}
			dataSet.fields.add(new FieldInfo(name, c.getAttribute("title"), type));
		}
		return dataSet;
	}
}
