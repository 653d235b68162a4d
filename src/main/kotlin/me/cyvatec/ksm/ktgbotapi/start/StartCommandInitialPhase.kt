package me.cyvatec.ksm.ktgbotapi.start

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.StateDescriptor
import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.ksm.state.StateRestore
import me.cyvatec.ksm.state.stateDataOf
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * After the restore, puts a "/start" event's chat at the initial route, whatever was restored:
 * the initial state is saved as the chat's state and this event takes the initial route.
 */
internal object StartCommandInitialPhase : PipelinePhase {
  override val name: String = "StartCommandInitial"

  override suspend fun proceed(context: PipelineContext): PipelineContext {
    // Events without the "/start" mark pass through unchanged.
    if (StartCommandPlugin.Command !in context) return context
    val initial = context.require(RoutePlugin.List).initial.require(StatePlugin.StateName)
    // A fresh descriptor with empty data, so whatever the chat held before is dropped.
    val descriptor = StateDescriptor(initial, stateDataOf(StateRestore.STATE_DATA to StateData.Map.Empty))
    // Saved at once, so the chat's next event restores the initial state even if this one never
    // reaches a goto.
    context.require(RestorePlugin.SavePipeline).proceed(context.with(StatePlugin.StateDescriptor, descriptor))
    // The restored descriptor stays in the context; this marker is what sends the event to the
    // initial route.
    return context.with(RoutePlugin.InitialRoute)
  }
}
