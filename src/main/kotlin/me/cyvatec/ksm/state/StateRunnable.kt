package me.cyvatec.ksm.state

import me.cyvatec.pipeline.context.PipelineContext

/**
 * The handler of a state, run with the event's context.
 */
interface StateRunnable {
    /**
     * Returns Unit, so nothing flows back to the caller except through side effects on the context
     * or elsewhere.
     */
    suspend fun run(context: PipelineContext)
}
