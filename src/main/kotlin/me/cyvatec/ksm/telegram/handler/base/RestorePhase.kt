package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.routing.StateDescriptor
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.setName

public val RestorePhase: PipelinePhase = PipelinePhase {
    setName("RestorePhase")
    runnable {
        val storage = context.require(TelegramUpdateHandlerBase.Subject.Storage)
        val bot = context.require(TelegramUpdateHandlerBase.Subject.Bot)
        // If nothing is stored for this bot and context, the descriptor stays unset, and
        // RoutePhase looks up a state with a null descriptor.
        val map = storage.restore(bot, toPipelineContext()) ?: return@runnable
        val descriptor = StateDescriptor.decode(map)
        context[TelegramUpdateHandlerBase.Subject.Descriptor] = descriptor
    }
}
