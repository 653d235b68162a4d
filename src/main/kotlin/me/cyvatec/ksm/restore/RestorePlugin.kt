/*
 * Sets up restoring by requiring RoutePlugin and placing the restore phase just ahead of the route
 * phase. It also makes sure the context always holds both a RestorePipeline and a SavePipeline. A
 * pipeline that is already present is rebuilt from its phases and context, and a missing one
 * becomes an empty build.
 */
package me.cyvatec.ksm.restore

import kotlin.collections.toMutableList
import me.cyvatec.ksm.route.RoutePipelinePhase
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.ksm.state.StateData
import me.cyvatec.pipeline.Pipeline
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.dependsOn
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.plugin.PipelinePlugin

object RestorePlugin : PipelinePlugin {
    override fun apply(builder: PipelineBuilder) {
        builder.context.dependsOn(RoutePlugin)

        // Running before routing lets a failed restore set InitialRoute before the route phase
        // checks for it.
        builder.insertPhaseBefore(
            phaseName = RoutePipelinePhase.name,
            phase = RestorePipelinePhase
        )

        // Make sure both pipelines are present, keeping the phases already registered
        val pipeline = builder.context.get(RestorePipeline)
        val restorePipelineBuilder = if (pipeline == null) {
            PipelineBuilder()
        } else {
            // toMutableList copies the phases, so the builder gets its own list rather than the
            // stored pipeline's list.
            PipelineBuilder(pipeline.phases.toMutableList(), pipeline.context)
        }
        builder.context = builder.context.with(RestorePipeline, restorePipelineBuilder.build())

        val savePipeline = builder.context.get(SavePipeline)
        val savePipelineBuilder = if (savePipeline == null) {
            PipelineBuilder()
        } else {
            PipelineBuilder(savePipeline.phases.toMutableList(), savePipeline.context)
        }
        builder.context = builder.context.with(SavePipeline, savePipelineBuilder.build())
    }

    object RestorePipeline: PipelineElement<Pipeline>

    object SavePipeline: PipelineElement<Pipeline>

    /**
     * Because this object is named String, code inside RestorePlugin must write the text type as
     * kotlin.String.
     */
    object String: PipelineElement<kotlin.String>
    object Data: PipelineElement<StateData.Map>
}
