/*
 * Supplies the JVM random source and turns a named Matcher group into a Kotlin MatchGroup, or null
 * when the group did not match.
 */
package app.regex

import app.exception.JvmThrowableStrategy
import random.DefaultRandom
import range.GroupRange
import java.util.regex.Matcher
import kotlin.random.Random
import kotlin.text.MatchGroup

public open class JvmRegexStrategy : JvmThrowableStrategy() {
    final override fun createRandom(): Random {
        return DefaultRandom()
    }

    final override fun findNamedGroup(matchResult: Matcher, name: String): MatchGroup? {
        val start = matchResult.start(name)
        // Matcher.end is exclusive, so subtracting 1 gives an inclusive end.
        val range = GroupRange(start, (matchResult.end(name) - 1))
        if (start >= 0) {
            return MatchGroup(matchResult.group(name), range)
        } else {
            return null
        }
    }
}
