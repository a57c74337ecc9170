package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * [ChannelFlow] implementation that operates on another flow before sending values.
 */
internal abstract class ChannelFlowOperator<S, T>(
  @JvmField public val E: Flow<S>,
  context: CoroutineContext,
  capacity: Int,
  onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
   abstract suspend fun j(collector: FlowCollector<T>)


   final override suspend fun collect(collector: FlowCollector<T>) {
      // Optimizations when no separate channel is needed
      if (capacity == Channel.OPTIONAL_CHANNEL) {
         val collectContext = coroutineContext
         // Elements of the flow's context replace matching ones in the collector's context.
         val newContext = collectContext + context // context the flow will run in
         if (newContext == collectContext) {
            // Specified context changes nothing, so collect in the current coroutine
            return j(collector)
         }
         // Same interceptor means no thread switch is needed, so only the other context elements
         // change.
         if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
            // Same dispatcher: switch the context without dispatching
            val emitContext = coroutineContext
            // SendingCollector and NopCollector are used as they are. Any other collector is
            // wrapped so its emissions run back in emitContext.
            val undispatchedCollector =
               if (collector is SendingCollector<T> || collector is NopCollector)
                  collector
               else
                  UndispatchedContextCollector(collector, emitContext)
            return withContextUndispatched(newContext, undispatchedCollector, threadContextElements(newContext)) { j(it) }
         }
      }
      // Any other case falls back to channel-based collection.
      super.collect(collector)
   }

   final override suspend fun f(scope: ProducerScope<T>) {
      // Values are sent into the producer scope's channel.
      j(SendingCollector(scope))
   }

   final override fun toString(): String = "$E -> ${super.toString()}"
}
