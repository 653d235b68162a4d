/*
 * Registers the run phase right after Start and stores a built nested pipeline in the builder's
 * context under the Pipeline key. If a pipeline is already stored, its phases and context are
 * copied into a fresh builder, so applying the plugin again rebuilds that pipeline instead of
 * dropping it.
 */
package me.cyvatec.ksm.run

import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.plugin.PipelinePlugin

object RunPlugin : PipelinePlugin {
    object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>

    override fun apply(builder: PipelineBuilder) {
        builder.insertPhaseAfter(PipelinePhase.Start.name, RunPipelinePhase)

        val context = builder.context
        val pipeline = context.get(Pipeline)
        /**
         * Null means nothing has been stored yet, so an empty builder produces the nested
         * pipeline.
         */
        val pipelineBuilder = if (pipeline == null) {
            PipelineBuilder()
        } else {
            PipelineBuilder(
                phases = pipeline.phases.toMutableList(),
                context = pipeline.context
            )
        }

        builder.context = context.with(Pipeline, pipelineBuilder.build())
    }
}
