/*
 * Reads the bot from the subject and stores under UpdateFlow the flow of its long-polled updates,
 * keeping only MessageUpdates that carry a private content message; all other updates are dropped.
 * The bot must already be in the subject, otherwise require fails.
 */
package me.cyvatec.ksm.telegram.plugin

import dev.inmo.tgbotapi.extensions.utils.updates.retrieving.longPollingFlow
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

/**
 * Gives AQueuePhase the private messages that the bot gets by long polling.
 */
val SetupPhase: PipelinePhase = buildPipelinePhase {
    name = "SetupPhase"

    runnable {
        val bot = subject.require(TelegramFSMBase.Subject.Bot)
        setSubject(
            TelegramFSMBase.Subject.UpdateFlow,
            bot.longPollingFlow().filterIsInstance<MessageUpdate>().filter { it.data is PrivateContentMessage<*> },
        )
    }
}
