package me.cyvatec.ksm.state

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.with
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Thrown by a goto to end the handler that called it; StateRunPhase catches it.
 */
internal class StateGotoException : RuntimeException("A goto ends the state's handler")

/**
 * Gives the event its Goto. The goto pipeline runs on its own context plus the target, handed the
 * routes and the save pipeline, so no mark on the event's context, such as the initial route, can
 * reach it.
 */
internal object StateSetupPhase : PipelinePhase {
    override val name: String = "StateSetup"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val gotoPipeline = context.require(StatePlugin.GotoPipeline)
        // The phase list is copied so that this per-event builder cannot change the goto pipeline
        // stored on the context.
        val builder = PipelineBuilder(gotoPipeline.phases.toMutableList(), gotoPipeline.context)
        // Only the routes and the save pipeline are carried over from the event, and require fails
        // if either is missing.
        builder.with(RoutePlugin.List, context.require(RoutePlugin.List))
        builder.with(RestorePlugin.SavePipeline, context.require(RestorePlugin.SavePipeline))
        val pipeline = builder.build()

        // A new Goto is built for each event and closes over this event's pipeline.
        return context.with(StatePlugin.Goto, object : Goto {
            override suspend fun goto(context: PipelineContext): Nothing {
                pipeline.proceed(context)
                // The exception is thrown only after the goto pipeline returns; if that pipeline
                // throws, its error propagates instead.
                throw StateGotoException()
            }
        })
    }
}
