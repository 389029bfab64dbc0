/*
 * A thread pool that keeps every task in a shared list from the moment a worker starts it until it
 * finishes, so afterExecute can see which tasks are still running. Callables of type
 * IdentifiableCallable build their own future in newTaskFor, which is how FutureTaskWrapper tasks
 * with a type and id enter the pool. When an EXTRACTION wrapper finishes as the only EXTRACTION
 * task still listed, its afterExecuteMethod runs before it is removed.
 */
package thread

import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.RunnableFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomFutureReturningExecutor extends ThreadPoolExecutor {
    /**
     * All worker threads share this list; the synchronized wrapper covers single add and remove
     * calls, but iterating it needs a lock on the list itself, as afterExecute takes.
     */
    public List<Runnable> RUNNING_TASKS = Collections.synchronizedList(new ArrayList<Runnable>())
	private static final Logger log = LoggerFactory.getLogger('thread.CustomFutureReturningExecutor')

    public CustomFutureReturningExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue)
    }

    public CustomFutureReturningExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory)
    }

    public CustomFutureReturningExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler)
    }

    public CustomFutureReturningExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
          super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler)
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r){
		RUNNING_TASKS.add(r)
		super.beforeExecute(t,r)
    }

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		if(r instanceof FutureTaskWrapper){
			FutureTaskWrapper ftw = r
			System.out.println("[CustomFutureReturningExecutor:AfterExecute] Remove task Type: "+ftw.getTaskType())
			// Groovy's == compares the strings by value here.
			if(ftw.getTaskType() == "EXTRACTION"){
				// count the extraction tasks still registered, including this one
				int extCount = 0
				synchronized (RUNNING_TASKS) {
					for(Runnable task:RUNNING_TASKS){
						if(task instanceof FutureTaskWrapper){
							if(task.getTaskType() == "EXTRACTION"){
								extCount++
							}
						}
					}
					// removed under the same lock, so two tasks finishing together can't both count 2
					RUNNING_TASKS.remove(r)
				}
				System.out.println("[CustomFutureReturningExecutor:AfterExecute] Extraction thread count: "+extCount)
				// The finishing task is still listed, so 1 means no other extraction is running:
				// with two running, the first to finish sees 2 and skips, the second sees 1 and
				// runs the method.
				if (extCount == 1) {
					System.out.println("[CustomFutureReturningExecutor:AfterExecute] Call subsumption method for last thread id: "+ftw.getTaskId())
					ftw.afterExecuteMethod()
				}
			}

		}
		// Removal comes after the count so the finishing task counts itself.
		RUNNING_TASKS.remove(r)
		super.afterExecute(r, t)
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {

		if (callable instanceof IdentifiableCallable) {
			// Lets the callable pick the RunnableFuture type, such as a FutureTaskWrapper.
			return callable.newTask()
		}
		else {
			return super.newTaskFor(callable)
		}
	}
}
