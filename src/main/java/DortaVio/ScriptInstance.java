package DortaVio;

/**
 * A run of the script engine prepared for a group of jobs ({@link ScriptAction}): the context
 * the jobs of the group execute in.
 */
public interface ScriptInstance extends QueryContext2
{
}
