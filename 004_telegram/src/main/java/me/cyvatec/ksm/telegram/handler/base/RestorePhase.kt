package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.state.base.UpdateStateBase
import me.cyvatec.ksm.telegram.state.routing.StateDescriptor
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.setName

public val RestorePhase: PipelinePhase = PipelinePhase {
    setName("RestorePhase")
    runnable {
        val storage = context.require(UpdateHandlerBase.storage)
        val bot = context.require(UpdateHandlerBase.bot)
        // If nothing is stored for this bot and context, the descriptor stays unset, and
        // FindByNamePhase looks up a state with a null descriptor.
        val map = storage.restore(bot, toPipelineContext()) ?: return@runnable
        val descriptor = StateDescriptor.decode(map)
        context[UpdateStateBase.descriptor] = descriptor
    }
}
