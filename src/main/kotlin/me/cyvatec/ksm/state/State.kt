/*
 * Represents a state as a frozen context that holds its name, handler and transition under
 * StateBase's keys. State.Builder edits a mutable context through three properties, and build
 * freezes that context into a State. State.build first copies an existing state's context into a
 * new builder, so the block only changes the keys it sets, and the state it produces keeps
 * everything else from the state it started from.
 */
package me.cyvatec.ksm.state

import me.cyvatec.ksm.state.plugin.StateBase
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.plusAssign
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.context.toPipelineContext
import me.cyvatec.pipeline.plugin.install

data class State(val context: PipelineContext) {
    @PipelineDsl
    class Builder {
        val context: MutablePipelineContext = mutablePipelineContextOf()

        init {
            // The plugin is installed before any property is set, so a value set on a property is
            // not overwritten by the install.
            context.install(StateBase)
        }

        @PipelineDsl
        var name: StateName?
            get() = context[StateBase.Config.Name]
            set(value) { context[StateBase.Config.Name] = value }
        @PipelineDsl
        var handler: StateHandler?
            get() = context[StateBase.Config.Handler]
            set(value) { context[StateBase.Config.Handler] = value }
        @PipelineDsl
        var transition: StateTransition?
            get() = context[StateBase.Config.Transition]
            set(value) { context[StateBase.Config.Transition] = value }

        fun build() = State(context.toPipelineContext())
    }
}

/**
 * A new state that starts from this one's context, changed by [block].
 */
fun State.build(block: State.Builder.() -> Unit): State =
    State.Builder().apply { context += this@build.context }.apply(block).build()
