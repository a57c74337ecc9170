/*
 * Subclass of SelectImplementation, built with null, whose overrides p, m and q each throw
 * NullPointerException when called.
 */
package kotlinx.coroutines.selects

import kotlin.PublishedApi

@PublishedApi
public open class UnbiasedSelectImplementation<R> protected constructor() : SelectImplementation<R>(null) {

    final override fun p(impl: SelectClause0Impl, function: suspend () -> R) {
        val processResult: Function3<Any?, Any?, Any?, Any?> = kotlinx.coroutines.selects.a
        throw NullPointerException()
    }

    @PublishedApi
    final override suspend fun m(): R {
        throw NullPointerException()
    }

    final override fun <Q> q(clause: SelectClause1<Q>, function: suspend (Q) -> R) {
        throw NullPointerException()
    }
}
