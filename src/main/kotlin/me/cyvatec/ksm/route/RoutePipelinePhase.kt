/*
 * Chooses the route before the run phase. An InitialRoute marker makes it skip routing and add the
 * stored initial context; otherwise the nested route pipeline runs under a "Route" log tag.
 */
package me.cyvatec.ksm.route

import me.cyvatec.ksm.logger.log
import me.cyvatec.ksm.logger.popLogger
import me.cyvatec.ksm.logger.withTag
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

internal object RoutePipelinePhase : PipelinePhase {
    override val name: String = "RoutePipeline"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        // List is required on both paths, even though only the InitialRoute path uses it.
        val list = context.require(RoutePlugin.List)
        if (RoutePlugin.InitialRoute in context) {
            return context + list.initial
        }
        val routePipeline = context.require(RoutePlugin.Pipeline)
        val taggedContext =context.withTag("Route")
        taggedContext.log(routePipeline.prettyString())
        return routePipeline.proceed(taggedContext).popLogger()
    }
}
