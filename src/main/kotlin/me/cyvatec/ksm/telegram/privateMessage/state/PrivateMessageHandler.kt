/*
 * Gives private-message handlers a scope over one pipeline context. The bot, update and message
 * are looked up in that context through require on every access, while the router is built once
 * per scope from the same context.
 */
package me.cyvatec.ksm.telegram.privateMessage.state

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.chat.User
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import dev.inmo.tgbotapi.types.update.MessageUpdate
import me.cyvatec.ksm.telegram.handler.base.UpdateHandlerBase
import me.cyvatec.ksm.telegram.privateMessage.plugin.PrivateMessagePlugin
import me.cyvatec.ksm.telegram.state.routing.StateRouter
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require

object PrivateMessageHandler {

  @PipelineDsl
  class Scope internal constructor(val context: PipelineContext) {
    @PipelineDsl
    val router = StateRouter(context)

    @PipelineDsl
    val bot: RequestsExecutor get() = context.require(UpdateHandlerBase.bot)
    @PipelineDsl
    val update: MessageUpdate get() = context.require(PrivateMessagePlugin.update)
    @PipelineDsl
    val message: PrivateContentMessage<*> get() = context.require(PrivateMessagePlugin.message)
    /**
     * Derived from message, so it depends on the same context entry that message reads.
     */
    @PipelineDsl
    val user: User get() = message.from
  }
}
