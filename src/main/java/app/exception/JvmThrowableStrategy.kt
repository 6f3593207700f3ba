/*
 * Attaches one throwable to another through the JVM's built-in suppressed-exception list.
 */
package app.exception

import platform.ExceptionStrategy

public open class JvmThrowableStrategy : ExceptionStrategy() {
    final override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
