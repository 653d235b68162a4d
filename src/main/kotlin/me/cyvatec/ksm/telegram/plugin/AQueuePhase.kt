/*
 * Builds a pipeline phase that sends every incoming message update through the Telegram handler.
 * It reads the queue, handler and update flow from the subject and maps each update inside the
 * queue. For each update it builds a context from the current subject that copies Bot, StateList
 * and Storage into the handler's keys and adds the update. The flow is then collected.
 */
package me.cyvatec.ksm.telegram.plugin

import kotlinx.coroutines.flow.collect
import me.cyvatec.aqueue.flow.mapInAQueue
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase
import me.cyvatec.pipeline.context.build
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.subject

val AQueuePhase: PipelinePhase = buildPipelinePhase {
    name = "AQueuePhase"

    // The body suspends in collect until the update flow completes, because the flow is cold and
    // nothing runs without it.
    runnable {
        val aqueue = subject.require(TelegramFSMBase.Subject.AQueue)
        val handler = subject.require(TelegramFSMBase.Subject.Handler)
        subject.require(TelegramFSMBase.Subject.UpdateFlow)
            // Updates are queued by the chat they came from
            .mapInAQueue(aqueue, { it.data.chat.id }) { update ->
                handler.proceed(
                    subject.build {
                        // Values stored under the plugin's keys are copied to the handler's own
                        // keys, since the handler reads only TelegramHandlerBase keys.
                        this[TelegramHandlerBase.Subject.Bot] =
                            this[TelegramFSMBase.Subject.Bot]
                        this[TelegramHandlerBase.Subject.StateList] =
                            this[TelegramFSMBase.Subject.StateList]
                        this[TelegramHandlerBase.Subject.Storage] =
                            this[TelegramFSMBase.Subject.Storage]
                        // Only the update differs from one handler call to the next.
                        this[TelegramHandlerBase.Subject.Update] = update
                    }
                )
            }
            .collect()
    }
}
