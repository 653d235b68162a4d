/*
 * Looks up the current state in the handler's state list by its descriptor, which may be absent,
 * and stores the result in the context.
 */
package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.state.base.UpdateStateBase
import me.cyvatec.ksm.telegram.state.data.StateData
import me.cyvatec.ksm.telegram.state.name
import me.cyvatec.ksm.telegram.state.routing.StateDescriptor
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.setName

public val FindByNamePhase: PipelinePhase = PipelinePhase {
    setName("FindByNamePhase")
    runnable {
        val states = context.require(UpdateHandlerBase.stateList)
        val descriptor = context[UpdateStateBase.descriptor]
        val state = states[descriptor]
        context[UpdateHandlerBase.state] = state
        // With no incoming descriptor, a new one is built from the found state's name, with an
        // empty map and null data, so later phases always find one.
        if (descriptor == null) {
            context[UpdateStateBase.descriptor] = StateDescriptor(state.name.string, StateData.Map.empty, StateData.Null)
        }
    }
}
