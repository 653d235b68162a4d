/*
 * A plugin that builds the main update pipeline and stores it under Config.Pipeline: restore,
 * /start reset, route, run, goto loop, then save. It also stores a separate goto pipeline of route
 * and run under the GotoPipeline subject. StartResetPhase comes after RestorePhase and before
 * RoutePhase, so RoutePhase sees the null descriptor it writes.
 */
package me.cyvatec.ksm.telegram.handler.base

import dev.inmo.tgbotapi.bot.RequestsExecutor

import me.cyvatec.ksm.telegram.group.TelegramStorage
import me.cyvatec.ksm.telegram.routing.StateDescriptor
import me.cyvatec.ksm.telegram.state.continuation.StateContinuation
import me.cyvatec.pipeline.buildPipeline
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.insertPhaseLast
import me.cyvatec.pipeline.plugin.PipelinePlugin
import me.cyvatec.pipeline.setSubject

object TelegramUpdateHandlerBase : PipelinePlugin {
    override val name: String = "TelegramUpdateHandler"

    override fun apply(context: MutablePipelineContext) {
        context[Config.Pipeline] = buildPipeline {
            insertPhaseLast(RestorePhase)
            insertPhaseLast(StartResetPhase)
            insertPhaseLast(RoutePhase)
            insertPhaseLast(RunPhase)
            insertPhaseLast(GotoLooper)
            insertPhaseLast(SavePhase)
        }
        // The goto pipeline only routes and runs, with no restore, reset or save step.
        context.setSubject(Subject.GotoPipeline, buildPipeline {
            insertPhaseLast(GotoRoutePhase)
            insertPhaseLast(GotoRunPhase)
        })
    }

    /**
     * Typed keys that phases use to read and write their values in the shared context.
     */
    object Subject {
        object Update : PipelineElement<dev.inmo.tgbotapi.types.update.abstracts.Update>
        object Bot : PipelineElement<RequestsExecutor>
        object StateList : PipelineElement<me.cyvatec.ksm.telegram.routing.StateList>
        object Storage : PipelineElement<TelegramStorage>
        object Descriptor : PipelineElement<StateDescriptor>
        object State : PipelineElement<me.cyvatec.ksm.telegram.state.State>
        object GotoCommand : PipelineElement<me.cyvatec.ksm.telegram.handler.GotoCommand>
        object GotoPipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
        object Continuation : PipelineElement<StateContinuation>
    }

    object Config {
        object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    }
}
