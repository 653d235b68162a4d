package me.cyvatec.ksm.telegram.state

import me.cyvatec.pipeline.context.PipelineContext

/**
 * Resumes a suspended state by handing it the pipeline context to continue with.
 */
interface StateContinuation {
    suspend fun resumeWith(subject: PipelineContext)
}
