/*
 * Declares the three keys that State.Builder reads and writes for a state's name, handler and
 * transition.
 */
package me.cyvatec.ksm.state.plugin

import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.plugin.PipelinePlugin

object StateBase : PipelinePlugin {
    override val name: String = "State"

    object Config {
        object Name : PipelineElement<StateName>
        object Handler : PipelineElement<StateHandler>
        object Transition : PipelineElement<StateTransition>
    }
}
