/*
 * Adapts the generic UpdateState builder to private messages: handle and transition each wrap a
 * block so that, when it runs, it gets a new scope built from the context it runs in.
 */
package me.cyvatec.ksm.telegram.privateMessage.state

import me.cyvatec.ksm.telegram.state.StateName
import me.cyvatec.ksm.telegram.state.UpdateHandler
import me.cyvatec.ksm.telegram.state.UpdateState
import me.cyvatec.ksm.telegram.state.UpdateTransition
import me.cyvatec.pipeline.annotation.PipelineDsl

object PrivateMessageState {

  class Builder internal constructor() {
    val update = UpdateState.Builder()

    @PipelineDsl
    var name: StateName? by update::name

    @PipelineDsl
    fun handle(block: suspend PrivateMessageHandler.Scope.() -> Unit) {
      // Calling handle again replaces the earlier handler, and transition behaves the same way.
      update.handler = UpdateHandler { block(PrivateMessageHandler.Scope(context)) }
    }

    @PipelineDsl
    fun transition(block: suspend PrivateMessageTransition.Scope.() -> Unit) {
      update.transition = UpdateTransition { block(PrivateMessageTransition.Scope(context)) }
    }
  }
}
