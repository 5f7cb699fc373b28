package DortaVio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs jobs on a fixed number of worker threads and tells a callback of
 * their life. Each worker thread has its own {@link JobGroup}.
 */
public class ParallelExecutor {

	private final JobCallback callback;
	private final ExecutorService pool;
	private final AtomicInteger groups = new AtomicInteger();
	private final ThreadLocal<JobGroup> group = new ThreadLocal<JobGroup>();

	public ParallelExecutor(JobCallback callback, int maxParallelLevel) {
		this.callback = callback;
		this.pool = Executors.newFixedThreadPool(Math.max(1, maxParallelLevel), new ThreadFactory() {
			private final AtomicInteger n = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "sql-parallel-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Queues a job. */
	public void submit(final ScriptAction job) {
		pool.submit(new Runnable() {
			@Override
			public void run() {
				JobGroup g = group.get();
				if (g == null) {
					g = new JobGroup(groups.incrementAndGet());
					group.set(g);
					callback.prepareJob(g);
				}
				callback.initJob(g, job);
				callback.onJobStart(g);
				try {
					Object ctx = g.getContext();
					job.execute(ctx instanceof ScriptInstance ? (ScriptInstance) ctx : null);
					callback.onJobCompleted(g, job);
				} catch (Exception ex) {
					callback.onJobFailed(g, job, ex);
				} finally {
					callback.onJobEnd(g);
				}
			}
		});
	}

	/** Stops the workers; running jobs are interrupted. */
	public void stop() {
		pool.shutdownNow();
	}
}
