package me.cyvatec.ksm.events

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import me.cyvatec.aqueue.flow.mapInAQueue
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Runs the events pipeline once for each event of the flow, on this context plus the event. The
 * key pipeline puts the event's key in place first; events of one key run in arrival order.
 */
internal object EventsPipelinePhase : PipelinePhase {
    override val name: String = "EventsPipeline"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val pipeline = context.require(EventsPlugin.Pipeline)
        val keyPipeline = context.require(EventsPlugin.KeyPipeline)
        // The key pipeline runs for every event first, in flow order, so Key is set before the
        // queue reads it; an event without Key fails at require.
        context.require(EventsPlugin.Flow)
            .map { event -> keyPipeline.proceed(context + event) }
            .mapInAQueue(context.require(EventsPlugin.Queue), { it.require(EventsPlugin.Key) }) { pipeline.proceed(it) }
            .collect()
        // Reached only after the flow ends and every queued event has been collected.
        return context
    }
}
