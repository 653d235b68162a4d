/*
 * Defines a pipeline plugin that, when applied, stores a two-phase pipeline in the context config.
 * It also puts a new handler and a new queue into the subject. The Subject keys are the values
 * AQueuePhase reads. Apply sets only Handler and AQueue, while AQueuePhase also requires
 * UpdateFlow and reads Bot, StateList and Storage.
 */
package me.cyvatec.ksm.telegram.plugin

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.flow.Flow
import me.cyvatec.aqueue.AQueue
import me.cyvatec.ksm.telegram.TelegramStorage
import me.cyvatec.ksm.telegram.handler.TelegramHandler
import me.cyvatec.pipeline.buildPipeline
import me.cyvatec.pipeline.insertPhaseLast
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.plugin.PipelinePlugin
import me.cyvatec.pipeline.subject.setSubject

object TelegramFSMBase: PipelinePlugin {
    override val name: String = "Telegram"

    object Config {
        object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    }

    /**
     * These keys are shared with AQueuePhase, which reads them by these same objects.
     */
    object Subject {
        object Handler : PipelineElement<TelegramHandler>

        object AQueue : PipelineElement<me.cyvatec.aqueue.AQueue>
        object Bot : PipelineElement<RequestsExecutor>
        object UpdateFlow : PipelineElement<Flow<MessageUpdate>>
        object StateList : PipelineElement<me.cyvatec.ksm.router.StateList>
        object Storage : PipelineElement<TelegramStorage>
    }

    override fun apply(context: MutablePipelineContext) {
        // insertPhaseLast appends each phase, so SetupPhase runs before AQueuePhase.
        context[Config.Pipeline] = buildPipeline {
            insertPhaseLast(SetupPhase)
            insertPhaseLast(AQueuePhase)
        }
        context.setSubject(Subject.Handler, TelegramHandler.Builder().build())
        // Each apply creates one queue, which AQueuePhase then uses for updates from every chat.
        context.setSubject(Subject.AQueue, AQueue())
    }
}
