/*
 * Registers start-command handling on a pipeline builder. It declares dependencies on SetupPlugin
 * and RoutePlugin. It places StartCommandPipelinePhase after the setup phase and
 * StartCommandInitialPhase before the route phase. Finally it stores a separate pipeline under the
 * Pipeline key, with StartCommandPhase inserted after that pipeline's Start phase.
 */
package me.cyvatec.ksm.ktgbotapi.start

import me.cyvatec.ksm.route.RoutePipelinePhase
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.ksm.setup.SetupPipelinePhase
import me.cyvatec.ksm.setup.SetupPlugin
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.dependsOn
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.plugin.PipelinePlugin

object StartCommandPlugin : PipelinePlugin {
  override fun apply(builder: PipelineBuilder) {
    builder.apply {
      context.dependsOn(SetupPlugin)
      context.dependsOn(RoutePlugin)
      insertPhaseAfter(SetupPipelinePhase.name, StartCommandPipelinePhase)
      insertPhaseBefore(RoutePipelinePhase.name, StartCommandInitialPhase)
      // Rebuild the start command's own pipeline with the command phase right after the start
      val pipeline = context.get(Pipeline)
      // With no stored pipeline it starts from an empty builder; otherwise it copies the phases
      // into a new mutable list and keeps the stored context.
      val pipelineBuilder = if(pipeline == null) PipelineBuilder() else PipelineBuilder(pipeline.phases.toMutableList(), pipeline.context)
      pipelineBuilder.insertPhaseAfter(PipelinePhase.Start.name, StartCommandPhase)
      context = context.with(Pipeline, pipelineBuilder.build())
    }
  }

  /**
   * Context key for the start command's own pipeline, which apply reads and then replaces.
   */
  object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
  /**
   * Marks an event whose message is "/start".
   */
  object Command : PipelineElement<Command>
}
