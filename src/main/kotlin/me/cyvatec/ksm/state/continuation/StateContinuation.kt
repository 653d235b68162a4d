package me.cyvatec.ksm.state.continuation

import me.cyvatec.pipeline.context.PipelineContext

/**
 * Finishes a running state by handing the pipeline the context to continue with; the state's own
 * code never goes on.
 */
interface StateContinuation {
    suspend fun finish(context: PipelineContext): Nothing
}
