/*
 * A pipeline plugin that, when applied, builds the five-phase Telegram handling pipeline into the
 * context and puts a state router and a state runner into the subject. Subject holds the typed
 * keys these phases read and write, such as update, bot, storage, descriptor and state. Config
 * holds the built pipeline.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.update.MessageUpdate

import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.router.StateRouter
import me.cyvatec.ksm.router.buildStateRouter
import me.cyvatec.ksm.state.runner.StateRunner
import me.cyvatec.ksm.state.runner.buildStateRunner
import me.cyvatec.ksm.telegram.TelegramStorage
import me.cyvatec.pipeline.buildPipeline
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.insertPhaseLast
import me.cyvatec.pipeline.plugin.PipelinePlugin
import me.cyvatec.pipeline.subject.setSubject

object TelegramHandlerBase : PipelinePlugin {

    object Subject {
        object Update : PipelineElement<MessageUpdate>
        object Bot : PipelineElement<RequestsExecutor>
        object Router : PipelineElement<StateRouter>
        object Runner : PipelineElement<StateRunner>
        object StateList : PipelineElement<me.cyvatec.ksm.router.StateList>
        object Storage : PipelineElement<TelegramStorage>
        object Descriptor : PipelineElement<StateDescriptor>
        object State : PipelineElement<me.cyvatec.ksm.state.State>
    }

    object Config {
        object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    }

    override val name: String = "TelegramHandler"

    override fun apply(context: MutablePipelineContext) {
        // Phases run in insertion order (restore, route, run, navigate, save), so SavePhase runs
        // last, after RunPhase has replaced the subject.
        context[Config.Pipeline] = buildPipeline {
            insertPhaseLast(RestorePhase)
            insertPhaseLast(RoutePhase)
            insertPhaseLast(RunPhase)
            insertPhaseLast(NavigatePhase)
            insertPhaseLast(SavePhase)
        }

        // Router and Runner are built with empty configuration blocks, and RunPhase requires
        // Runner to be in the subject.
        context.setSubject(Subject.Router, buildStateRouter { })

        context.setSubject(Subject.Runner, buildStateRunner { })
    }
}
