/*
 * Lets a state handler leave its state by finishing with a context that carries the next state's
 * descriptor; neither goto returns.
 */
package me.cyvatec.ksm.telegram

import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.finish
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase
import me.cyvatec.pipeline.context.buildPipelineContext
import me.cyvatec.pipeline.context.set

suspend fun StateHandler.Scope.goto(id: String, data: StateData = StateData.Null): Nothing {
    // The descriptor's second field gets an empty map.
    goto(StateDescriptor(id, StateData.Map(emptyMap()), data))
}

suspend fun StateHandler.Scope.goto(descriptor: StateDescriptor): Nothing {
    finish(
        buildPipelineContext {
            this[TelegramHandlerBase.Subject.Descriptor] = descriptor
        },
    )
}
