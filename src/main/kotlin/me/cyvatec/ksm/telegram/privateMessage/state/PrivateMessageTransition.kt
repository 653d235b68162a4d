/*
 * Gives transition blocks a scope over one pipeline context, exposing the state router, the user's
 * chat id and the bot.
 */
package me.cyvatec.ksm.telegram.privateMessage.state

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.ChatId
import me.cyvatec.ksm.telegram.handler.base.UpdateHandlerBase
import me.cyvatec.ksm.telegram.privateMessage.plugin.PrivateMessagePlugin
import me.cyvatec.ksm.telegram.state.routing.StateRouter
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require

object PrivateMessageTransition {

  @PipelineDsl
  class Scope internal constructor(val context: PipelineContext) {
    /**
     * Built once when the scope is created and shares this scope's context.
     */
    @PipelineDsl
    val router = StateRouter(context)

    /**
     * Looked up under PrivateMessagePlugin.userId on every access rather than cached.
     */
    @PipelineDsl
    val userId: ChatId get() = context.require(PrivateMessagePlugin.userId)
    @PipelineDsl
    val bot: RequestsExecutor get() = context.require(UpdateHandlerBase.bot)
  }
}
