// 需要访问标准库内部的 BaseContinuationImpl / ContinuationImpl
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.SinceKotlin
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted as createFromSuspendFunction
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Builds a coroutine that has not started and skips dispatcher interception; compiled lambdas that
 * extend BaseContinuationImpl build their state machine directly through create.
 */
@SinceKotlin("1.3")
public fun <T> (suspend () -> T).createCoroutineUnintercepted(completion: Continuation<T>): Continuation<Unit> =
    if (this is BaseContinuationImpl)
        create(completion)
    else
        // 其余情况由标准库按 completion 的上下文包装该挂起函数
        createFromSuspendFunction(completion)


/**
 * Same as the form without a receiver, but with receiver bound as the lambda's this.
 */
@SinceKotlin("1.3")
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> =
    if (this is BaseContinuationImpl)
        create(receiver, completion)
    else
        // 其余情况由标准库按 completion 的上下文包装该挂起函数
        createFromSuspendFunction(receiver, completion)


/**
 * Wraps the continuation with its context's interceptor when it is a ContinuationImpl; any other
 * continuation is returned unchanged.
 */
@SinceKotlin("1.3")
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
