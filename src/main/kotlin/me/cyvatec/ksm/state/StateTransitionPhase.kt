package me.cyvatec.ksm.state

import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Runs the transition of the state being entered, if it has one.
 */
internal object StateTransitionPhase : PipelinePhase {
    override val name: String = "StateTransition"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        // A state without a transition is not an error, and the context passes through unchanged
        // either way.
        context[StatePlugin.StateTransition]?.let { transition ->
            with(transition) { StateTransition.Scope(context).run() }
        }
        return context
    }
}
