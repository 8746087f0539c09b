/*
 * Exceptions thrown by doTask are caught in the background and carried back inside a TaskResult,
 * so none escapes doInBackground.
 */
package mpyw.dl500px

import android.os.AsyncTask
import java.io.IOException

// Runs doTask in the background and hands its result or exception to done/fail on the UI thread.
abstract class SafeAsyncTask<ArgType,ResultType> : AsyncTask<ArgType, Void?, TaskResult<ResultType>>() {
    @Throws(IOException::class)
    protected abstract fun doTask(vararg params: ArgType) : ResultType
    protected abstract fun done(result: ResultType)
    protected abstract fun fail(e: Exception)
    override fun doInBackground(vararg params: ArgType): TaskResult<ResultType> {
        return try {
            TaskResult<ResultType>(result = doTask(*params))
        } catch (e: Exception) {
            TaskResult<ResultType>(exception = e)
        }
    }
    override fun onPostExecute(result: TaskResult<ResultType>) {
        when {
            // An exception takes precedence; a null result without an exception calls neither done
            // nor fail.
            result.exception != null -> fail(result.exception)
            result.result != null -> done(result.result)
        }
    }
}
