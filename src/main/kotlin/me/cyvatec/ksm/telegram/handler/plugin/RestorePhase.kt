/*
 * Looks up saved state data for the incoming message and turns it into a descriptor for later
 * phases. Storage, bot and update are all required from the subject, and storage.restore gets the
 * bot and update. A null result ends the phase without setting a descriptor.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.update.MessageUpdate
import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.telegram.TelegramStorage
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

public val RestorePhase: PipelinePhase = buildPipelinePhase {
    name = "RestorePhase"; runnable {
        val storage: TelegramStorage = subject.require(TelegramHandlerBase.Subject.Storage)
        val bot: RequestsExecutor = subject.require(TelegramHandlerBase.Subject.Bot)
        val update: MessageUpdate = subject.require(TelegramHandlerBase.Subject.Update)
        val map: StateData.Map = storage.restore(bot, update)
            ?: return@runnable
        // The decoded descriptor is published under the handler key that the routing phases read.
        val descriptor: StateDescriptor = StateDescriptor.decode(map)
        setSubject(TelegramHandlerBase.Subject.Descriptor, descriptor)
    }
}
