/*
 * Lists profile attributes together with the connectors and operations that refer to them. execute
 * first loads every key of the _profile parameter set into profiles, then runs the operation
 * listing with this object passed as handler. handleRow attaches each row's connector and short
 * name to every name in its rsb:source value, adding names missing from the profile to
 * sourceProfiles. The chosen map is then filtered by mask and written out as one row per
 * attribute.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileLister implements Command, Operation {
	/**
	 * Both maps are TreeMaps, so the output rows come in attribute-name order.
	 */
	SortedMap profiles = new TreeMap();
	SortedMap sourceProfiles = new TreeMap();

	@Override
	public String getInfo() {
		return "<rsb:info desc='Shows the attributes held in the profile.'>" +
			"<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
			"<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
			"<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +
			"<output name=name desc='The name of the profile attribute.'/>" +
			"<output name=value desc='The current value of the profile attribute.'/>" +
			"<output name=connector# desc='The connectors that use this profile entry.'/>" +
			"<output name=operation# desc='The operations that use this profile entry.'/>" +
			"</rsb:info>";
	}

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		ServiceContext service = ((RequestWrapper) context).getServiceContext();
		String mask = context.getInput("mask");
		String source = context.getInput("source");
		ParameterSet parameters = service.getParameterSet("_profile");
		Vector keys = parameters.listKeys("*");
		for (int i = 0; i < keys.size(); i++) {
			ProfileAttribute attribute = new ProfileAttribute();
			String key = (String)keys.get(i);
			attribute.name = key;
			attribute.value = parameters.getValue(key);
			profiles.put(key, attribute);
		}
		// each listed operation is passed to collectSourceOperations
		context.runOperation("rsbListOperations?listsource=true", null, this, null);

		// When source is missing, only the names that rows reference but _profile lacks are
		// listed, and their value keeps the empty default.
		if (source.equals("missing")) {
			profiles = new TreeMap(sourceProfiles);
		}

		for (ProfileAttribute attribute : (Collection<ProfileAttribute>) profiles.values()) {
			if (StringUtils.matchesPattern(mask, attribute.name)) {
				context.addOutput("name", attribute.name);
				context.addOutput("value", attribute.value);
				for (int iattr = 0; iattr < attribute.connectors.size(); iattr++) {
					context.addOutput("connector#", (String)attribute.connectors.get(iattr));
				}
				for (int iattr = 0; iattr < attribute.operations.size(); iattr++) {
					context.addOutput("operation#", (String)attribute.operations.get(iattr));
				}
				context.endRow();
			}
		}
	}

	@Override
	public void handleRow(PropertyBag row) throws SqlException {
		String source = row.get("rsb:source");
		if (source != null) {
			Vector vector = EnumerationUtils.splitValues(source, null);
			for (int i = 0; i < vector.size(); i++) {
				ProfileAttribute attribute;
				// The profile is searched first and sourceProfiles second. A name therefore lands
				// in sourceProfiles only when the profile lacks it, and repeated references share
				// one entry.
				if ((attribute = (ProfileAttribute)profiles.get((String)vector.get(i))) == null) {
					if ((attribute = (ProfileAttribute)sourceProfiles.get((String)vector.get(i))) == null) {
						attribute = new ProfileAttribute();
						sourceProfiles.put((String)vector.get(i), attribute);
					}
				}
				attribute.name = (String)vector.get(i);

				// The connector and short name are appended once per reference, so a name that
				// appears twice in one row's source gets duplicate entries.
				attribute.connectors.add(row.get("rsb:connector"));
				attribute.operations.add(row.get("rsb:shortname"));
			}
		}
	}

	class ProfileAttribute {
		public ArrayList connectors = new ArrayList();
		public ArrayList operations = new ArrayList();
		public String value = "";
		public String name = "";
	}
}
