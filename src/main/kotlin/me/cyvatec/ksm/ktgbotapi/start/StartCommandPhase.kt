/*
 * Sets the StartCommandPlugin.Command mark only when the event is a MessageUpdate with a content
 * message whose text is exactly "/start". Any other event, content that is not text, or text such
 * as "/start now" or " /start" returns the context unchanged. StartCommandInitialPhase then checks
 * for this mark.
 */
package me.cyvatec.ksm.ktgbotapi.start

import dev.inmo.tgbotapi.types.message.abstracts.ContentMessage
import dev.inmo.tgbotapi.types.message.content.TextContent
import dev.inmo.tgbotapi.types.update.MessageUpdate
import me.cyvatec.ksm.events.EventsPlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Marks the event when its message's text is exactly "/start".
 */
internal object StartCommandPhase : PipelinePhase {
  override val name: String = "StartCommand"

  override suspend fun proceed(context: PipelineContext): PipelineContext {
    val message = (context[EventsPlugin.Event] as? MessageUpdate)?.data as? ContentMessage<*>
    val text = (message?.content as? TextContent)?.text
    return if (text == "/start") context.with(StartCommandPlugin.Command) else context
  }
}
