/*
 * This phase, named EventsGoto, hands the current event to the state goto pipeline. It rebuilds
 * StatePlugin.GotoPipeline from its phases and context, or from an empty builder when absent. It
 * then adds EventsPlugin.Event to it and returns the context holding the rebuilt pipeline.
 */
package me.cyvatec.ksm.events

import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.with
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

internal object EventsSetupPhase : PipelinePhase {
    override val name: String = "EventsGoto"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val pipeline = context.get(StatePlugin.GotoPipeline)
        val builder = pipeline?.let { PipelineBuilder(it.phases.toMutableList(), it.context) } ?: PipelineBuilder()

        // Pass the current event on to the goto pipeline
        builder.with(EventsPlugin.Event, context.require(EventsPlugin.Event))

        return context.with(
            StatePlugin.GotoPipeline,
            builder.build()
        )
    }
}
