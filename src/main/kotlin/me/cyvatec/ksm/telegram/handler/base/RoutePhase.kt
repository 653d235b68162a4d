/*
 * Picks the state that the update is routed to and stores it in the context for later phases,
 * looking it up in the state list by the current descriptor, which may be absent.
 */
package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.handler.base.TelegramUpdateHandlerBase.Subject
import me.cyvatec.ksm.telegram.routing.StateDescriptor
import me.cyvatec.ksm.telegram.routing.StateList
import me.cyvatec.ksm.telegram.state.data.StateData
import me.cyvatec.ksm.telegram.state.route
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.name

internal val RoutePhase = PipelinePhase {
    name = "RoutePhase"

    runnable {
        val states: StateList = context.require(Subject.StateList)
        val descriptor: StateDescriptor? = context.get(Subject.Descriptor)
        val state = states.get(descriptor)
        context.set(Subject.State, state)
        // With no descriptor, one is stored for the chosen state's route name, with empty map data
        // and Null data, so later phases find a descriptor.
        if(descriptor == null) context.set(
            Subject.Descriptor,
            StateDescriptor(state.route.name, StateData.Map.empty, StateData.Null)
        )
    }
}
