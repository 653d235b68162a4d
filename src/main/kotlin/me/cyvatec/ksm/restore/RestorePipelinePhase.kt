/*
 * Runs the nested restore pipeline kept in the context as a single outer phase, logging its layout
 * under a "Restore" tag. If the nested run leaves no restored Data, it marks the result with
 * InitialRoute so routing starts from the initial route.
 */
package me.cyvatec.ksm.restore

import me.cyvatec.ksm.logger.popLogger
import me.cyvatec.ksm.logger.withTag
import me.cyvatec.ksm.logger.log
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

internal object RestorePipelinePhase : PipelinePhase {
    override val name: String = "RestorePipeline"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val pipeline = context.require(RestorePlugin.RestorePipeline)
        val taggedContext = context.withTag("Restore")
        taggedContext.log(pipeline.prettyString())
        // The check below and the return value both use the context returned by the nested run,
        // not the incoming one.
        val resultContext = pipeline.proceed(taggedContext).popLogger()
        // Nothing was restored, so start from the initial route
        if (resultContext[RestorePlugin.Data] == null) {
            return resultContext.with(RoutePlugin.InitialRoute)
        }
        return resultContext
    }
}
