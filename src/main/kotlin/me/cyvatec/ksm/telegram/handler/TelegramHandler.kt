/*
 * Wraps a fixed pipeline context whose configured pipeline processes each subject context. The
 * builder makes a mutable context from a given one, lets callers change it, then turns it back
 * into a read-only context for a new handler.
 */
package me.cyvatec.ksm.telegram.handler

import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase
import me.cyvatec.pipeline.proceed
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.toPipelineContext
import me.cyvatec.pipeline.plugin.install

class TelegramHandler(
    val context: PipelineContext
) {
    /**
     * Looks up the pipeline under TelegramHandlerBase.Config.Pipeline and runs it with both the
     * handler's context and the given subject.
     */
    suspend fun proceed(subject: PipelineContext): PipelineContext =
        context.require(TelegramHandlerBase.Config.Pipeline).proceed(context, subject)

    class Builder(context: PipelineContext) {
        val context: MutablePipelineContext = mutablePipelineContextOf(context)

        /**
         * Creates an empty builder with [TelegramHandlerBase] installed
         */
        constructor() : this(PipelineContext.Empty) {
            // Only this constructor installs the base plugin; the context-taking constructor keeps
            // what that context already holds.
            context.install(TelegramHandlerBase)
        }

        /**
         * Builds a [TelegramHandler] from the current context
         */
        fun build() = TelegramHandler(context.toPipelineContext())
    }
}
