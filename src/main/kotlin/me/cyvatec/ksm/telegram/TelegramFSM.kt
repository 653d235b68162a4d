/*
 * Holds a frozen context that carries TelegramFSMBase's pipeline. start runs that pipeline with
 * the FSM's context as configuration and an empty subject, and returns only when the pipeline
 * finishes. The builder keeps a mutable copy of any context it is given, and only the constructor
 * without arguments installs TelegramFSMBase, so a builder made from a context must already hold
 * the plugin's pipeline.
 */
package me.cyvatec.ksm.telegram

import dev.inmo.tgbotapi.bot.RequestsExecutor
import me.cyvatec.ksm.telegram.plugin.TelegramFSMBase
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.toPipelineContext
import me.cyvatec.pipeline.plugin.install
import me.cyvatec.pipeline.proceed
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

class TelegramFSM(val context: PipelineContext) {
    /**
     * Handles the bot's updates until their flow ends.
     */
    suspend fun start() {
        context.require(TelegramFSMBase.Config.Pipeline).proceed(context, PipelineContext.Empty)
    }

    class Builder(context: PipelineContext) {
        val context: MutablePipelineContext = mutablePipelineContextOf(context)

        /**
         * Creates an empty builder with [TelegramFSMBase] installed
         */
        constructor() : this(PipelineContext.Empty) {
            context.install(TelegramFSMBase)
        }

        /**
         * The bot is kept in the subject part of the context, where SetupPhase reads it; reading
         * the bot before it has been set fails require.
         */
        var bot: RequestsExecutor
            get() = context.subject.require(TelegramFSMBase.Subject.Bot)
            set(value) {
                context.setSubject(TelegramFSMBase.Subject.Bot, value)
            }

        fun build() = TelegramFSM(context.toPipelineContext())
    }
}
