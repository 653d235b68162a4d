/*
 * Sets up routing by requiring RunPlugin and inserting the route phase just ahead of the run
 * phase. It makes sure the context holds a route Pipeline, rebuilding an existing one from a copy
 * of its phases and context, or building an empty one.
 */
package me.cyvatec.ksm.route

import kotlin.collections.toMutableList
import me.cyvatec.ksm.run.RunPipelinePhase
import me.cyvatec.ksm.run.RunPlugin
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.dependsOn
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.plugin.PipelinePlugin

object RoutePlugin: PipelinePlugin {
    override fun apply(builder: PipelineBuilder) {
        builder.context.dependsOn(RunPlugin)

        builder.insertPhaseBefore(
            phaseName = RunPipelinePhase.name,
            phase = RoutePipelinePhase
        )

        // Make sure the route pipeline is present, keeping the phases already registered
        val pipeline = builder.context.get(Pipeline)
        val pipelineBuilder = if (pipeline == null) {
            PipelineBuilder()
        } else {
            PipelineBuilder(pipeline.phases.toMutableList(), pipeline.context)
        }
        builder.context = builder.context.with(Pipeline, pipelineBuilder.build())
    }

    /**
     * This needs the full type name because inside RoutePlugin the bare name Pipeline refers to
     * this object.
     */
    object Pipeline: PipelineElement<me.cyvatec.pipeline.Pipeline>
    /**
     * Its value type is the object itself, so it works as a marker and only its presence is
     * checked.
     */
    object InitialRoute: PipelineElement<InitialRoute>
    object List: PipelineElement<PipelineRouteList>
}
