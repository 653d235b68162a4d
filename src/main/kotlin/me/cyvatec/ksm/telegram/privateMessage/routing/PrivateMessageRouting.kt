/*
 * Wraps an UpdateRouting for private-message bots: each state call builds one state and appends it
 * to that routing, and initial is read and written directly on the routing.
 */
package me.cyvatec.ksm.telegram.privateMessage.routing

import me.cyvatec.ksm.telegram.privateMessage.state.PrivateMessageState
import me.cyvatec.ksm.telegram.state.StateName
import me.cyvatec.ksm.telegram.state.routing.UpdateRouting
import me.cyvatec.pipeline.annotation.PipelineDsl

@PipelineDsl
class PrivateMessageRouting internal constructor() {
  val update = UpdateRouting()

  @PipelineDsl
  fun state(
    name: StateName,
    block: @PipelineDsl PrivateMessageState.Builder.() -> Unit
  ) {
    // The name is set before block runs, so the block can still replace it.
    val state = PrivateMessageState.Builder()
      .also { it.name = name }
      .apply(block)
    update.states += state.update.build()
  }

  @PipelineDsl
  var initial: StateName? by update::initial
}
