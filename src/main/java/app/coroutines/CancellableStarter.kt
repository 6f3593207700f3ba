@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Use this function to start coroutine in a cancellable way, so that it can be cancelled
 * while waiting to be dispatched.
 *
 * @suppress **This an internal API and should not be use from general code.**
 */
@InternalCoroutinesApi
public fun <T> (suspend () -> T).startCoroutineCancellable(
    completion: Continuation<T>
): Unit = runSafely(completion) {
    // Creates the coroutine without running it, wraps it with the context's interceptor and
    // resumes it on the cancellable path, so a job cancelled before dispatch never runs the body.
    createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit), null)
}

/**
 * @suppress **This an internal API and should not be use from general code.**
 */
public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)?
): Unit = runSafely(completion) {
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
}

/**
 * A failure while creating or dispatching goes to completion and is also rethrown, so both the
 * coroutine's owner and the caller see it.
 */
private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // Report the failure to the completion, then rethrow it to the caller
        completion.resumeWithException(e)
        throw e
    }
}
