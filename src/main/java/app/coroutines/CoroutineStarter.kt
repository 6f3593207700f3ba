/*
 * Starts suspend blocks directly in the calling thread, without a dispatcher, and delivers their
 * outcome to a continuation. Both startCoroutineUndispatched overloads run the block up to its
 * first suspension. A result returned at once, or an exception thrown at once, goes straight to
 * completion. runDispatched runs a block the same way inside a ScopeCoroutine, but hands the
 * outcome back to its caller instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.IncompleteStateBox
import kotlinx.coroutines.internal.ScopeCoroutine

public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    val value = try {
        this.startCoroutineUninterceptedOrReturn(completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the block will resume completion itself later, so resuming here
    // too would complete it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

/**
 * @suppress **This an internal API and should not be use from general code.**
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>,
) {
    val value = try {
        this.startCoroutineUninterceptedOrReturn(receiver, completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

internal fun <T, R> ScopeCoroutine<T>.runDispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    return try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // Wrapping a synchronous throw lets it take the same makeCompletingOnce path as a normal
        // result.
        CompletedExceptionally(e)
    }.let { result ->
        if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
        else makeCompletingOnce(result).also { resultMaybe ->
            if (resultMaybe === COMPLETING_WAITING_CHILDREN) return@let COROUTINE_SUSPENDED
            // Failures are rethrown to the caller, and a result boxed in IncompleteStateBox is
            // unwrapped and returned directly.
            if (resultMaybe is CompletedExceptionally) throw resultMaybe.cause
            (resultMaybe as? IncompleteStateBox)?.state?.let { return it }
        }
    }
}
