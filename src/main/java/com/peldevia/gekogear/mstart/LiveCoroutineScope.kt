/*
 * Wraps a main-thread coroutine scope whose failures are printed and forwarded to errorEvent, and
 * release cancels the coroutines of the default scope.
 */
package com.peldevia.gekogear.mstart

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class LiveCoroutineScope {
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings; after release, new
     * launches on this scope start already cancelled.
     */
    private val job = SupervisorJob()
    private val error = CoroutineExceptionHandler { coroutineContext, throwable ->
        throwable.printStackTrace()
        errorEvent?.invoke(throwable)
    }
    private val scope = CoroutineScope(Dispatchers.Main + job + error)
    /**
     * A subclass may return another scope, which release and the error handler then do not cover.
     */
    protected open fun getScope(): CoroutineScope {
        return scope
    }

    fun release() {
        job.cancel()
    }

    var errorEvent: ((error: Throwable) -> Unit)? = null

    open fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return getScope().launch(block = block)
    }

    open fun launch(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return getScope().launch(context, block = block)
    }
}
