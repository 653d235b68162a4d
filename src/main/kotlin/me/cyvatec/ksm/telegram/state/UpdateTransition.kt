/*
 * Declares a transition shaped like the handler: run executes with a Scope receiver that reads bot
 * and update from the pipeline context under UpdateHandlerBase keys.
 */
package me.cyvatec.ksm.telegram.state

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.update.abstracts.Update
import me.cyvatec.ksm.telegram.handler.base.UpdateHandlerBase
import me.cyvatec.ksm.telegram.state.routing.StateRouter
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require

interface UpdateTransition {
    suspend fun Scope.run()
    
    class Scope(val context: PipelineContext) {
        @PipelineDsl
        val bot: RequestsExecutor
            get() = context.require(UpdateHandlerBase.bot)
        @PipelineDsl
        val update: Update
            get() = context.require(UpdateHandlerBase.update)
        // Every read wraps the context in a new StateRouter; none is cached.
        @PipelineDsl
        val router: StateRouter
            get() = StateRouter(context)
    }
}
