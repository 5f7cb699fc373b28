package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class PathTrackingHandler extends RelationalJsonWriter
{
	private boolean collectAll, inArray, pendingValue;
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

		if (trackMissing)
		{
			unmatchedKeys = new Hashtable(keyMap.size());

			for (Enumeration e = keyMap.keys(); e.hasMoreElements();)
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
	public void onName(String name)
	{
		if (error != null) { return; }

		super.onName(name);

		try
		{
			if (!pathTracker.isEmpty())
			{
				pendingName = name;
			}
		}
		catch (Exception e)
		{
			error = e;
		}
	}

	@Override
	public void onStartContainer(String name)
	{
		if (error != null) { return; }

		super.onStartContainer(name);

		if (skipRoot || StringUtils.isNullOrEmpty(rootPath) || (!(objectStarted || arrayStarted) || !rootPath.equals(currentPath.toString())))
		{
			if (!output.isActive() && !collectAll) { return; }

			if (objectStarted)
			{
				if (currentPath.length() == output.getBasePath().length() && !isArrayAt(contextStack, contextStack.depth() - 1))
				{
					return;
				}
			}
		}
		else
		{
			pathTracker.start(currentPath.toString());
			inArray = true;
			pendingValue = true;
		}

		try
		{
			if (inArray)
			{
				if (objectStarted || arrayStarted)
				{
					String key = keyMapper.toKey(currentPath);
					if (this.keyMap.containsKey(key))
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
						((arrayStarted || isArrayAt(contextStack, contextStack.depth()-1)) &&
							this.keyMap.containsKey(key + "/" + itemName)))
					{
						key = key + "/" + itemName;
						pathTracker.start(key);
						unmatchedKeys = null;
					}

					if (bracketSeen)
					{
						key = keyMapper.toKey(path);

						if (this.keyMap.containsKey(key))
						{
							// ignore duplicate objects
							if (pathTracker.isEmpty() ||
								!pathTracker.getPath().equals(key))
							{
								pathTracker.start(key);
								unmatchedKeys = null;
							}
						}

						key = keyMapper.toKey(idPath);

						if (this.keyMap.containsKey(key))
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
					if (objectStarted)
					{
						pathTracker.beginObject(contextStack.nameAt(contextStack.depth()-2));
					}
					else if (arrayStarted)
					{
						pathTracker.beginArray(contextStack.nameAt(contextStack.depth()-2));
					}
				}
			}
		}
		catch (Exception e)
		{
			error = e;
		}
	}

	@Override
	public void onEndContainer(String name)
	{
		if (error != null) { return; }

		try
		{
			// write out on close of containers encapsulating leaves
			if (!pathTracker.isEmpty())
			{
				if (name.equals("]"))
				{
					pathTracker.endArray();

					if (pathTracker.isComplete())
					{
						if (pendingValue && rootPath.equals(pathTracker.getPath()))
						{
							rootValue = pathTracker.getValue();
							pendingValue = false;
						}
						else
						{
							output.write(
								pathTracker.getPath(),
								(String) this.keyMap.get(pathTracker.getPath()),
								pathTracker.getValue()
							);
						}
 						pathTracker.clear();
						rootPending = false;
					}
				}
				else if (name.equals("}"))
				{
					pathTracker.endObject();

					if (pathTracker.isComplete())
					{
						if (pendingValue && rootPath.equals(pathTracker.getPath()))
						{
							rootValue = pathTracker.getValue();
							pendingValue = false;
						}
						else
						{
							output.write(
								pathTracker.getPath(),
								(String) this.keyMap.get(pathTracker.getPath()),
								pathTracker.getValue()
							);
						}
						pathTracker.clear();
					}
				}
				else if ((StringUtils.isNullOrEmpty(name) ||
					contextStack.topType() != 0 && contextStack.topType() != 1) &&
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
			error = e;
		}
		finally
		{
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
				String key = keyMapper.toKey(path) + "[" +
					contextStack.indexAt(contextStack.depth() - 1) + "]";

				if (this.keyMap.containsKey(key))
				{
					output.write(key, (String) this.keyMap.get(key), currentValue);
				}

				key = keyMapper.toKey(idPath) + "[" +
					contextStack.indexAt(contextStack.depth() - 1) + "]";

				if (this.keyMap.containsKey(key))
				{
					output.write(key, (String) this.keyMap.get(key), currentValue);
				}
			}
		}
		else
		{
			if (inArray && unmatchedKeys != null &&
				unmatchedKeys.size() > 0)
			{
				String key = keyMapper.toKey(currentPath);

				if (unmatchedKeys.containsKey(key))
				{
					unmatchedKeys.remove(key);
				}

				if (bracketSeen)
				{
					key = keyMapper.toKey(path);

					if (unmatchedKeys.containsKey(key))
					{
						unmatchedKeys.remove(key);
					}

					key = keyMapper.toKey(idPath);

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
