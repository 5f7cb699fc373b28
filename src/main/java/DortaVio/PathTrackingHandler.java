/*
 * JSON event handler that also captures whole objects or arrays as single values, beyond what
 * RelationalJsonWriter writes, for name-map paths and the page-key container. onStartContainer
 * decides when pathTracker starts and records nesting. onEndContainer feeds the tracker leaf
 * values and, when the tracked container closes, emits its value as a column or as nextPageToken.
 * emitValue writes indexed array keys and ticks off name-map keys seen at scalar values. Any
 * exception is stored in parent, and every later callback then returns at once.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class PathTrackingHandler extends RelationalJsonWriter
{
	/**
	 * This inArray shadows the inherited field and means name-map matching is still active;
	 * super.inArray is the inherited flag used alongside inObject.
	 */
	private boolean collectAll, inArray, pendingValue;
	/**
	 * Name-map keys not yet seen at a scalar value; dropped once all are seen or once a container
	 * starts being tracked.
	 */
	private Hashtable unmatchedKeys;
	private ObjectDepthTracker pathTracker;
	private String pendingName;
	boolean valueWritten;

	public PathTrackingHandler(QueryContext2 context)
		throws SqlException
	{
		super(context);
		this.collectAll = false;
		this.inArray = false;
		this.pendingValue = false;
		this.unmatchedKeys = null;
		this.pathTracker = new ObjectDepthTracker();
		this.pendingName = null;
		this.valueWritten = false;
	}

	public void setAllowEmpty(boolean allowEmpty)
	{
		pathTracker.setAllowEmpty(allowEmpty);
	}

	public void setSkipEmpty(boolean skipEmpty)
	{
		pathTracker.setSkipEmpty(skipEmpty);
	}

	public void setCollectAll(boolean collectAll)
	{
		this.collectAll = collectAll;
	}

	@Override
	public void setNameMap(Hashtable nameMap)
		throws SqlException
	{
		super.setNameMap(nameMap);

		// Every key starts unmatched, and matching is switched on; without a name map it stays
		// off.
		if (hasNameMap)
		{
			unmatchedKeys = new Hashtable(nameMap.size());

			for (Enumeration e = nameMap.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();

				unmatchedKeys.put(key, "");
			}
			inArray = true;
		}
		else
		{
			inArray = false;
		}
	}

	@Override
	public void onValue(String name)
	{
		if (parent != null) { return; }

		super.onValue(name);

		try
		{
			// The name is kept only while tracking, for the next leaf value; onEndContainer clears
			// it.
			if (!pathTracker.isEmpty())
			{
				pendingName = name;
			}
		}
		catch (Exception e)
		{
			parent = e;
		}
	}

	@Override
	public void onStartContainer(String name)
	{
		if (parent != null) { return; }

		super.onStartContainer(name);

		// Unless this is the page-key path opening before the page started, the container is
		// skipped in two cases: when the writer has no parent and collectAll is off, or when it is
		// inside an object, its path length equals the writer's current path and the level above
		// is not an array.
		if (pageStarted || StringUtils.isNullOrEmpty(pageKey) || (!(inObject || super.inArray) || !pageKey.equals(pathBuffer.toString())))
		{
			if (!writer.hasParent() && !collectAll) { return; }

			if (inObject)
			{
				if (pathBuffer.length() == writer.getCurrentPath().length() && !isArrayLevel(parser, parser.stackDepth() - 1))
				{
					return;
				}
			}
		}
		else
		{
			// The page-key container is tracked as a whole, and pendingValue makes its value
			// become nextPageToken instead of a column.
			pathTracker.start(pathBuffer.toString());
			inArray = true;
			pendingValue = true;
		}

		try
		{
			if (inArray)
			{
				if (inObject || super.inArray)
				{
					String key = segmenter.intern(pathBuffer);
					if (this.nameMap.containsKey(key))
					{
						if (!pathTracker.isEmpty() && pathTracker.getPath().startsWith(key))
						{
							// key is already being tracked
						}
						else
						{
							pathTracker.start(key);
							unmatchedKeys = null;
						}
					}

					// if nesting is/may be possible, enqueue the subkey
					else if (pathTracker.isEmpty() &&
						((super.inArray || isArrayLevel(parser, parser.stackDepth()-1)) &&
							this.nameMap.containsKey(key + "/" + wildcard)))
					{
						// The wildcard form of the key is tracked only when nothing is tracked yet
						// and the container is in an array or its parent level is one.
						key = key + "/" + wildcard;
						pathTracker.start(key);
						unmatchedKeys = null;
					}

					if (bracketSeen)
					{
						key = segmenter.intern(path);

						if (this.nameMap.containsKey(key))
						{
							// ignore duplicate objects
							if (pathTracker.isEmpty() ||
								!pathTracker.getPath().equals(key))
							{
								pathTracker.start(key);
								unmatchedKeys = null;
							}
						}

						key = segmenter.intern(idPath);

						if (this.nameMap.containsKey(key))
						{
							// ignore duplicate IDs
							if (pathTracker.isEmpty() ||
								!pathTracker.getPath().equals(key))
							{
								pathTracker.start(key);
								unmatchedKeys = null;
							}
						}
					}
				}

				/* if it's a composite type, write all sub-paths.. we'll let
				 * the end of the container clean it up
				 */
				if (!pathTracker.isEmpty())
				{
					// The tracker is told about the new level so that endObject and endArray can
					// later balance it.
					if (inObject)
					{
						pathTracker.beginObject(parser.nameAt(parser.stackDepth()-2));
					}
					else if (super.inArray)
					{
						pathTracker.beginArray(parser.nameAt(parser.stackDepth()-2));
					}
				}
			}
		}
		catch (Exception e)
		{
			parent = e;
		}
	}

	@Override
	public void onEndContainer(String name)
	{
		if (parent != null) { return; }

		try
		{
			// write out on close of containers encapsulating leaves
			if (!pathTracker.isEmpty())
			{
				// Once the closing bracket balances the tracked container, its value goes to
				// nextPageToken if it is the pending page key, and otherwise to a column named
				// through the name map; tracking then stops.
				if (name.equals("]"))
				{
					pathTracker.endArray();

					if (pathTracker.isComplete())
					{
						if (pendingValue && pageKey.equals(pathTracker.getPath()))
						{
							nextPageToken = pathTracker.getValue();
							pendingValue = false;
						}
						else
						{
							writer.addColumn(
								pathTracker.getPath(),
								(String) this.nameMap.get(pathTracker.getPath()),
								pathTracker.getValue()
							);
						}
 						pathTracker.clear();
						pendingArray = false;
					}
				}
				else if (name.equals("}"))
				{
					pathTracker.endObject();

					if (pathTracker.isComplete())
					{
						if (pendingValue && pageKey.equals(pathTracker.getPath()))
						{
							nextPageToken = pathTracker.getValue();
							pendingValue = false;
						}
						else
						{
							writer.addColumn(
								pathTracker.getPath(),
								(String) this.nameMap.get(pathTracker.getPath()),
								pathTracker.getValue()
							);
						}
						pathTracker.clear();
					}
				}
				else if ((StringUtils.isNullOrEmpty(name) ||
					parser.valueType() != 0 && parser.valueType() != 1) &&
					!pathTracker.isComplete())
				{
					pathTracker.addValue(name, pendingName);
					valueWritten = true;
				}
			}

			super.onEndContainer(name);
		}
		catch (Exception e)
		{
			parent = e;
		}
		finally
		{
			// Both are reset on every call, so a true valueWritten lasts only until this method
			// returns.
			pendingName = null;
			valueWritten = false;
		}
	}

	@Override
	protected void emitValue(String content)
		throws SqlException
	{
		// a value right after a tracked entry writes the indexed array paths
		if (valueWritten && StringUtils.isNullOrEmpty(content))
		{
			if (arrayTailSeen)
			{
				String key = segmenter.intern(path) + "[" +
					parser.indexAt(parser.stackDepth() - 1) + "]";

				if (this.nameMap.containsKey(key))
				{
					writer.addColumn(key, (String) this.nameMap.get(key), currentValue);
				}

				key = segmenter.intern(idPath) + "[" +
					parser.indexAt(parser.stackDepth() - 1) + "]";

				if (this.nameMap.containsKey(key))
				{
					writer.addColumn(key, (String) this.nameMap.get(key), currentValue);
				}
			}
		}
		else
		{
			// The plain, path and idPath keys for this value are removed; when none remain,
			// matching stops.
			if (inArray && unmatchedKeys != null &&
				unmatchedKeys.size() > 0)
			{
				String key = segmenter.intern(pathBuffer);

				if (unmatchedKeys.containsKey(key))
				{
					unmatchedKeys.remove(key);
				}

				if (bracketSeen)
				{
					key = segmenter.intern(path);

					if (unmatchedKeys.containsKey(key))
					{
						unmatchedKeys.remove(key);
					}

					key = segmenter.intern(idPath);

					if (unmatchedKeys.containsKey(key))
					{
						unmatchedKeys.remove(key);
					}
				}

				if (unmatchedKeys.size() == 0)
				{
					unmatchedKeys = null;
					inArray = false;
				}
			}

			super.emitValue(content);
		}
	}
}
