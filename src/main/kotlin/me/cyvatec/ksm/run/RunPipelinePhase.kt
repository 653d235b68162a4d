/*
 * Executes the nested pipeline stored under RunPlugin.Pipeline as one phase of the outer pipeline.
 * It logs the pipeline's pretty form under a Run tag and pops the logger from the result.
 */
package me.cyvatec.ksm.run

import me.cyvatec.ksm.logger.log
import me.cyvatec.ksm.logger.popLogger
import me.cyvatec.ksm.logger.withTag
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

object RunPipelinePhase : PipelinePhase {
    override val name = "RunPipeline"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val pipeline = context.require(RunPlugin.Pipeline)
        // Shadowing the parameter means both the log call and the nested pipeline receive the
        // tagged context.
        val context = context.withTag("Run")
        context.log(pipeline.prettyString())
        return pipeline.proceed(context).popLogger()
    }
}
