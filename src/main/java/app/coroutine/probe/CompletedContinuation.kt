/*
 * Marks a continuation that has already finished: reading its context or resuming it always throws
 * IllegalStateException, and only toString returns normally.
 */
package app.coroutine.probe

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * 异步结束后的空的回调，任何调用都会抛出异常
 */
object CompletedContinuation : Continuation<Any?> {

    override val context: CoroutineContext
        get() {
            error("This continuation is already complete")
        }

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
