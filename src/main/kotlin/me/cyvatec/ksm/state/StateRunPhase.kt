package me.cyvatec.ksm.state

import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Runs the state's handler, if it has one.
 */
internal object StateRunPhase : PipelinePhase {
    override val name: String = "StateRun"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        try {
            // A state without a handler runs nothing and the context passes through.
            context[StatePlugin.StateRunnable]?.run(context)
        } catch (goto: StateGotoException) {
            // The goto has already run the target's transition and saved it
        }
        // The input context is returned either way, so a handler's changes do not reach later
        // phases.
        return context
    }
}
