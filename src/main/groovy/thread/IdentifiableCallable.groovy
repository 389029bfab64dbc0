/*
 * A Callable with a type, an id and a follow-up step that builds its own future, a
 * FutureTaskWrapper, when CustomFutureReturningExecutor's newTaskFor asks for it.
 */
package thread

import java.util.concurrent.Callable
import java.util.concurrent.RunnableFuture

class IdentifiableCallable<T> implements Callable<T> {
	private final String taskType
	private final String taskId
	private final Callable<T> work
	private final Runnable afterExecuteStep

	public IdentifiableCallable(String taskType, String taskId, Callable<T> work, Runnable afterExecuteStep) {
		this.taskType = taskType
		this.taskId = taskId
		this.work = work
		this.afterExecuteStep = afterExecuteStep
	}

	@Override
	public T call() {
		return work.call()
	}

	public RunnableFuture<T> newTask() {
		return new FutureTaskWrapper<T>(this, taskType, taskId, afterExecuteStep)
	}
}
