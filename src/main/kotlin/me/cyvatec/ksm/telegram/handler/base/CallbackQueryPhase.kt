/*
 * Handles callback-query updates only; any other update leaves the phase with nothing changed. It
 * stores the update, its message id and its inline message id under the plugin's context keys,
 * then runs the plugin's own pipeline with the same context.
 */
package me.cyvatec.ksm.telegram.handler.base

import dev.inmo.tgbotapi.extensions.utils.extensions.raw.inline_message_id
import dev.inmo.tgbotapi.extensions.utils.extensions.raw.message
import dev.inmo.tgbotapi.types.InlineMessageId
import dev.inmo.tgbotapi.types.update.CallbackQueryUpdate
import me.cyvatec.ksm.telegram.callbackQuery.plugin.CallbackQueryPlugin
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.setName
import me.cyvatec.pipeline.proceedIn

/**
 * Throws if global pipeline was not specified
 */
public val CallbackQueryPhase: PipelinePhase = PipelinePhase {
    setName("CallbackQueryPhase")
    runnable {
        val update = context.require(UpdateHandlerBase.update) as? CallbackQueryUpdate ?: return@runnable
        context[CallbackQueryPlugin.update] = update
        // Either id may be null, because a callback query comes from either a chat message or an
        // inline message.
        context[CallbackQueryPlugin.messageId] = update.data.message?.messageId
        context[CallbackQueryPlugin.inlineMessageId] = update.data.inline_message_id?.let(::InlineMessageId)
        proceedIn(context.require(CallbackQueryPlugin.pipeline), context)
    }
}
