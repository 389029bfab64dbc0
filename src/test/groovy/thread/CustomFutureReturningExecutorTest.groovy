/*
 * Checks, on a three-thread CustomFutureReturningExecutor, which future type submit returns, how
 * RUNNING_TASKS tracks a running task, and which task's follow-up step runs. Latches hold tasks
 * inside their work so each assertion sees a known state, steps collects the id of every follow-up
 * step run, and finish waits for the pool to end before the final assertions.
 */
package thread

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import org.junit.Test

class CustomFutureReturningExecutorTest {
	// counts down once the first task has left afterExecute
	private final CountDownLatch firstDone = new CountDownLatch(1)
	private final CustomFutureReturningExecutor executor = new CustomFutureReturningExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			// Calling super first lets the executor's own afterExecute finish before firstDone
			// releases any waiting task; with a count of one only the first finishing task counts.
			super.afterExecute(r, t)
			firstDone.countDown()
		}
	}
	private final List<String> steps = Collections.synchronizedList(new ArrayList<String>())

	private IdentifiableCallable<String> task(String type, String id, Closure<String> work) {
		// Each follow-up step records its task's id, so steps shows which tasks had theirs run.
		return new IdentifiableCallable<String>(type, id, work as Callable<String>, { steps.add(id) } as Runnable)
	}

	private void finish() {
		executor.shutdown()
		assert executor.awaitTermination(10, TimeUnit.SECONDS)
	}

	@Test
	void identifiableCallableRunsThroughItsOwnWrapper() {
		def future = executor.submit(task('REPORT', '7', { 'result' }))
		assert future.get() == 'result'
		assert future instanceof FutureTaskWrapper && future.getTaskType() == 'REPORT' && future.getTaskId() == '7'
	}

	@Test
	void plainCallableRunsThroughThePoolsOwnFuture() {
		def future = executor.submit({ 'plain' } as Callable<String>)
		assert future.get() == 'plain' && future.getClass() == FutureTask
	}

	@Test
	void runningTasksListsATaskOnlyWhileItRuns() {
		def started = new CountDownLatch(1), release = new CountDownLatch(1)
		def future = executor.submit(task('REPORT', '1', { started.countDown(); release.await(); 'done' }))
		started.await()
		// The running entry is the very future that submit returned.
		assert executor.RUNNING_TASKS == [future]
		release.countDown()
		finish()
		assert executor.RUNNING_TASKS.isEmpty()
	}

	@Test
	void afterExecuteMethodRunsOnceForTheLastExtractionTask() {
		def started = new CountDownLatch(3), release = new CountDownLatch(1)
		// These three tasks fill all three threads; extraction 1 alone can finish first, and its
		// afterExecute releases the others, leaving extraction 2 as the last extraction.
		executor.execute({ started.countDown(); firstDone.await() } as Runnable)
		executor.submit(task('EXTRACTION', '1', { started.countDown(); release.await(); 'first' }))
		executor.submit(task('EXTRACTION', '2', { started.countDown(); firstDone.await(); 'second' }))
		// Waiting for all three starts guarantees both extraction tasks run together before either
		// finishes.
		started.await()
		release.countDown()
		executor.submit(task('REPORT', '3', { 'report' }))
		finish()
		// Only extraction 2's step is expected, not extraction 1's or the REPORT task's.
		assert steps == ['2']
	}
}
