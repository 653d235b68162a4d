package me.cyvatec.ksm.telegram

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.subject.subject

/**
 * Throws if no bot was placed in the subject under the Bot key.
 */
val StateHandler.Scope.bot: RequestsExecutor
    get() = context.subject.require(TelegramHandlerBase.Subject.Bot)
val StateTransition.Scope.bot: RequestsExecutor
    get() = context.subject.require(TelegramHandlerBase.Subject.Bot)

/**
 * Throws ClassCastException unless the current update's message is a private content message.
 */
val StateHandler.Scope.message: PrivateContentMessage<*>
    get() = context.subject.require(TelegramHandlerBase.Subject.Update).data as PrivateContentMessage<*>
/**
 * The same cast as the handler form applies, so this fails on any other kind of message.
 */
val StateTransition.Scope.message: PrivateContentMessage<*>
    get() = context.subject.require(TelegramHandlerBase.Subject.Update).data as PrivateContentMessage<*>
