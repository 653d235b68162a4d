package me.cyvatec.ksm.ktgbotapi.start

import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Runs the start command's own pipeline on the event's context.
 */
internal object StartCommandPipelinePhase : PipelinePhase {
  override val name: String = "StartCommandPipeline"

  /**
   * Its result replaces the context, so marks set by the start pipeline carry on to later phases.
   */
  override suspend fun proceed(context: PipelineContext): PipelineContext =
    context.require(StartCommandPlugin.Pipeline).proceed(context)
}
