/*
 * Last step of the update pipeline: takes the descriptor from the GotoCommand, encodes it with
 * StateDescriptor.encode and passes the result to storage.save with the bot and the update.
 */
package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.routing.StateDescriptor
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

val SavePhase = buildPipelinePhase {
    name = "SavePhase"
    runnable {
        val descriptor = require(TelegramUpdateHandlerBase.Subject.GotoCommand).descriptor
        val storage = require(TelegramUpdateHandlerBase.Subject.Storage)
        val bot = require(TelegramUpdateHandlerBase.Subject.Bot)
        val update = require(TelegramUpdateHandlerBase.Subject.Update)
        // Only the encoded descriptor is saved, not the rest of the GotoCommand.
        val data = StateDescriptor.encode(descriptor)
        storage.save(bot, update, data)
    }
}
