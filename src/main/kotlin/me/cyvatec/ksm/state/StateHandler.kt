package me.cyvatec.ksm.state

import me.cyvatec.ksm.state.runner.plugin.StateRunnerBase
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.subject.subject

/**
 * The code a state runs for each update it gets.
 */
interface StateHandler {
    /**
     * The Scope receiver lets a handler use its context without passing it along.
     */
    suspend fun Scope.run()

    /**
     * Wraps the event's context; finish takes the continuation from its subject, so it needs a
     * context that holds one.
     */
    @PipelineDsl
    class Scope(val context: PipelineContext)
}

/**
 * Ends the handler through the runner's continuation, handing the runner [context].
 */
suspend fun StateHandler.Scope.finish(context: PipelineContext): Nothing =
    this.context.subject.require(StateRunnerBase.Subject.StateContinuation).finish(context)
