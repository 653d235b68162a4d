/*
 * Builds one state's context. Routing.state seeds it with the state name and appends the result to
 * the routes, while handle and transition swap in a context that also holds a runnable or
 * transition wrapping the block in a StateContext.
 */
package me.cyvatec.ksm.ktgbotapi.state

import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.ksm.state.StateRunnable
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.with

class StateBuilder(var context: PipelineContext)

inline fun Routing.state(name: String, block: StateBuilder.() -> Unit) {
  val context = PipelineContext.Empty.with(StatePlugin.StateName, StateName(name))
  routes += StateBuilder(context).apply(block).context
}

fun StateBuilder.handle(block: suspend StateContext.() -> Unit) {
  val runnable = object : StateRunnable {
    override suspend fun run(context: PipelineContext) {
      // The block receives the context passed to run at event time, not the builder's context.
      StateContext(context).block()
    }
  }
  context = context.with(StatePlugin.StateRunnable, runnable)
}

fun StateBuilder.transition(block: suspend StateContext.() -> Unit) {
  val transition = object : StateTransition {
    override suspend fun StateTransition.Scope.run() {
      StateContext(context).block()
    }
  }
  context = context.with(StatePlugin.StateTransition, transition)
}
