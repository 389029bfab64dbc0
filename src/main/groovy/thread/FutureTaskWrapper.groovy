/*
 * The future an IdentifiableCallable builds for itself: a FutureTask with the task's type and id,
 * and the caller's follow-up step, which afterExecuteMethod runs.
 */
package thread

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class FutureTaskWrapper<T> extends FutureTask<T> {
	final String taskType
	final String taskId
	private final Runnable afterExecuteStep

	public FutureTaskWrapper(Callable<T> callable, String taskType, String taskId, Runnable afterExecuteStep) {
		super(callable)
		this.taskType = taskType
		this.taskId = taskId
		this.afterExecuteStep = afterExecuteStep
	}

	public void afterExecuteMethod() {
		afterExecuteStep.run()
	}
}
