/*
 * Carries either a background task's value or the exception it threw.
 */
package mpyw.dl500px

data class TaskResult<ResultType>(val exception: Exception? = null, val result: ResultType? = null)
