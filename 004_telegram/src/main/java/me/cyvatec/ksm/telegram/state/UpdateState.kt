package me.cyvatec.ksm.telegram.state

import me.cyvatec.ksm.telegram.state.base.UpdateStateBase
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.plugin.install

data class UpdateState(val context: PipelineContext) {
    @PipelineDsl
    class Builder {
        val context: MutablePipelineContext = mutablePipelineContextOf()

        /**
         * Installs the base plugin before any setter runs, so the name, handler and transition
         * keys are set up first.
         */
        init {
            context.install(UpdateStateBase)
        }

        @PipelineDsl
        var name: StateName?
            get() = context[UpdateStateBase.name]
            set(value) { context[UpdateStateBase.name] = value }
        @PipelineDsl
        var handler: UpdateHandler?
            get() = context[UpdateStateBase.handler]
            set(value) { context[UpdateStateBase.handler] = value }
        @PipelineDsl
        var transition: UpdateTransition?
            get() = context[UpdateStateBase.transition]
            set(value) { context[UpdateStateBase.transition] = value }

        /**
         * Freezes the mutable context into a read-only one, so later builder edits do not reach
         * this state.
         */
        fun build() = UpdateState(context.toPipelineContext())
    }
}
