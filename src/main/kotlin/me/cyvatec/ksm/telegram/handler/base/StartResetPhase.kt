/*
 * If a private-chat message's text is exactly "/start", sets the Descriptor subject to null so
 * that later phases see no descriptor; every other update leaves the context unchanged.
 */
package me.cyvatec.ksm.telegram.handler.base

import dev.inmo.tgbotapi.types.message.abstracts.ContentMessage
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import dev.inmo.tgbotapi.types.message.content.TextContent

import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

val StartResetPhase = buildPipelinePhase {
    name = "StartResetPhase"
    runnable {
        val update = context.require(TelegramUpdateHandlerBase.Subject.Update)
        val message = update.data
        // If the update's data is not a private content message, the phase returns without
        // touching the context.
        if (message !is PrivateContentMessage<*>) {
            return@runnable
        }
        // Non-text content gives null, which never matches; the match is exact, so "/start
        // payload" does not reset.
        val text = ((message as? ContentMessage<*>)
            ?.content as? TextContent)
            ?.text
        // A "/start" in a private chat drops the current state descriptor
        if (text == "/start") {
            context[TelegramUpdateHandlerBase.Subject.Descriptor] = null
        }
    }
}
