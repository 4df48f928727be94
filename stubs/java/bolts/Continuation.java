/*
 * Stand-in for the Bolts task library's Continuation, whose fork (with Task.TaskCrucible2) no
 * registry serves: the work that runs after a Task has finished.
 */
package bolts;

public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Runs once task has finished; the task holds its result, error or cancellation.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
