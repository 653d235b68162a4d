/*
 * Builders hold a mutable pipeline context that DSL blocks edit, and build converts it back into a
 * plain context for a new StateRunner.
 */
package me.cyvatec.ksm.state.runner

import me.cyvatec.ksm.state.runner.plugin.StateRunnerBase
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.toPipelineContext
import me.cyvatec.pipeline.plugin.install

@PipelineDsl
interface StateRunnerBuilder {
    val context: MutablePipelineContext

    companion object {
        /**
         * PipelineContext.Empty is non-null, so this takes the copying branch and then installs
         * StateRunnerBase only here.
         */
        fun of(): StateRunnerBuilder = of(PipelineContext.Empty).apply {
            // Install required plugin on creation
            context.install(StateRunnerBase)
        }

        fun of(context: PipelineContext? = null): StateRunnerBuilder {
            // A given context is copied without installing StateRunnerBase again.
            if (context == null) return of()
            return object : StateRunnerBuilder {
                override val context: MutablePipelineContext = mutablePipelineContextOf(context)

                override fun toString(): String = "StateRunnerBuilder(context=$context)"
            }
        }
    }
}

fun StateRunnerBuilder.build(): StateRunner = StateRunner.of(context.toPipelineContext())
