/*
 * A pipeline phase that saves the current state descriptor to TelegramStorage in encoded form,
 * together with the bot and the incoming update.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase.Subject
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.subject

val SavePhase = buildPipelinePhase {
    name = "SavePhase"

    runnable {
        // If the subject has no Descriptor, nothing is saved, and Storage, Bot and Update are
        // never required.
        val descriptor = subject[Subject.Descriptor] ?: return@runnable
        val storage = subject.require(Subject.Storage)
        val bot = subject.require(Subject.Bot)
        val update = subject.require(Subject.Update)
        val encoded = StateDescriptor.encode(descriptor)

        storage.save(bot, update, encoded)
    }
}
