package me.cyvatec.ksm.ktgbotapi.state

import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.StateDescriptor
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.ksm.state.StateRestore
import me.cyvatec.ksm.state.stateDataOf
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with

/**
 * Internal constructor: only this module wraps a pipeline context.
 */
class StateContext internal constructor(val context: PipelineContext) {
  /**
   * Goes to the state named [name]: runs its transition and saves it as the chat's state. Code
   * after the call never runs.
   */
  suspend fun goto(name: String): Nothing = context.require(StatePlugin.Goto).goto(
    PipelineContext.Empty.with(
      StatePlugin.StateDescriptor,
      StateDescriptor(StateName(name), stateDataOf(StateRestore.STATE_DATA to StateData.Map.Empty))
    )
  )
}
