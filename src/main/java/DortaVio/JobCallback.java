package DortaVio;

/**
 * Told by a {@link ParallelExecutor} of the life of its jobs.
 */
public interface JobCallback {

	/** Prepares the context the jobs of a group run in. */
	void prepareJob(JobGroup group);

	void onJobStart(JobGroup group);

	void onJobEnd(JobGroup group);

	/** Prepares one job before it runs. */
	void initJob(JobGroup group, ScriptAction action);

	void onJobCompleted(JobGroup group, ScriptAction action);

	void onJobFailed(JobGroup group, ScriptAction action, Exception ex);
}
