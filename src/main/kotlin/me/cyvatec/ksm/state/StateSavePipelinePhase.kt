/*
 * Hands the context to the pipeline stored under RestorePlugin.SavePipeline and returns that
 * pipeline's result, so later phases see whatever it set.
 */
package me.cyvatec.ksm.state

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

internal object StateSavePipelinePhase : PipelinePhase {
    override val name: String = "StateSavePipeline"

    override suspend fun proceed(context: PipelineContext): PipelineContext =
        context.require(RestorePlugin.SavePipeline).proceed(context)
}
