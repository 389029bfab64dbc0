// Example: each TYPE:ID argument runs as an IdentifiableCallable, beside one plain Callable.
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import thread.CustomFutureReturningExecutor
import thread.IdentifiableCallable

// Futures are kept in submission order, keyed by the raw argument, so the final loop prints them
// in that order.
def executor = new CustomFutureReturningExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())
def futures = [:]
args.each { item ->
    if (!item.contains(':')) {
        println "Skipping '$item': not TYPE:ID"
        // This return only ends the closure call for this argument, moving on to the next.
        return
    }
    // Splitting at most once keeps further colons in the id, so 'REPORT:a:b' gives type REPORT and
    // id 'a:b'.
    def (type, id) = item.split(':', 2)
    // A repeated argument replaces its earlier future in the map, though both tasks still run.
    futures[item] = executor.submit(new IdentifiableCallable<String>(type, id,
            { -> "$type task $id done".toString() } as Callable<String>,
            { -> println "Follow-up step after the last EXTRACTION task, id $id" } as Runnable))
}
futures['plain'] = executor.submit({ -> 'plain task done' } as Callable<String>)
// get blocks until each task finishes, and the class name shows which future type submit returned.
futures.each { name, future -> println "$name -> ${future.get()} (${future.getClass().simpleName})" }
executor.shutdown()
executor.awaitTermination(10, TimeUnit.SECONDS)
