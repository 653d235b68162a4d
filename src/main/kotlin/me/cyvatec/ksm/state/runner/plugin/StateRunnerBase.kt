/*
 * Declares the keys a state runner uses: the handler to run, and the continuation that
 * StateHandler.Scope.finish calls to end that handler. Installing the plugin stores under
 * Config.Pipeline a pipeline whose last phase is StateActionPhase.
 */
package me.cyvatec.ksm.state.runner.plugin

import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.pipeline.buildPipeline
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.insertPhaseLast
import me.cyvatec.pipeline.plugin.PipelinePlugin

object StateRunnerBase : PipelinePlugin {
    override val name: String = "StateRunner"

    object Subject {
        object StateAction : PipelineElement<StateHandler>
        object StateContinuation : PipelineElement<me.cyvatec.ksm.state.continuation.StateContinuation>
    }

    object Config {
        object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    }

    override fun apply(context: MutablePipelineContext) {
        context[Config.Pipeline] = buildPipeline {
            insertPhaseLast(StateActionPhase)
        }
    }
}
