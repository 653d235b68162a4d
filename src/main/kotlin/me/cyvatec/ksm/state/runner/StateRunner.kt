/*
 * Wraps a pipeline context as a runner whose only state is that context, with a toString for
 * debugging.
 */
package me.cyvatec.ksm.state.runner

import me.cyvatec.pipeline.context.PipelineContext

interface StateRunner {
    val context: PipelineContext

    companion object {
        fun of(context: PipelineContext): StateRunner = object : StateRunner {
            override val context: PipelineContext = context

            override fun toString(): String = "StateRunner(context=$context)"
        }
    }
}
