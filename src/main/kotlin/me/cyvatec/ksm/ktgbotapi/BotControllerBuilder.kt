/*
 * Builds one events pipeline for a bot: private messages from long polling become events, the key
 * pipeline gives each event its chat id as key, and the queue runs the events of one chat in
 * arrival order while other chats go on, as the test shows. Inside the events pipeline the state
 * and start-command plugins are installed, and the restore and save pipelines read and write each
 * chat's state in a map this builder owns. start builds the pipeline on each call and runs it
 * until the update flow ends, so the configuration must be complete before start is called.
 */
package me.cyvatec.ksm.ktgbotapi

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.extensions.utils.updates.retrieving.longPollingFlow
import dev.inmo.tgbotapi.types.IdChatIdentifier
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import dev.inmo.tgbotapi.types.update.MessageUpdate
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import me.cyvatec.aqueue.AQueue
import me.cyvatec.ksm.events.EventsPlugin
import me.cyvatec.ksm.events.EventsSetupPhase
import me.cyvatec.ksm.ktgbotapi.start.StartCommandPlugin
import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.ksm.setup.SetupPlugin
import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.ksm.state.StateSetupPhase
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.with
import me.cyvatec.pipeline.builder.withPipeline
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

/**
 * A bot whose private messages run through the events pipeline, one chat's messages in arrival
 * order. Each chat's state is kept in memory.
 */
class BotControllerBuilder(val bot: RequestsExecutor) {
  /**
   * Holds the saved state of every chat and is read and written by events of different chats at
   * the same time, which is why it is a concurrent map; a chat that was never saved has no entry.
   */
  private val states = ConcurrentHashMap<IdChatIdentifier, StateData.Map>()

  val builder: PipelineBuilder = PipelineBuilder().apply {
    install(EventsPlugin)
    withPipeline(EventsPlugin.Pipeline) {
      install(StatePlugin)
      install(StartCommandPlugin)
      // The goto pipeline gets the event before the state's goto is made from it
      withPipeline(SetupPlugin.Pipeline) {
        insertPhaseBefore(StateSetupPhase.name, EventsSetupPhase)
      }
      withPipeline(RestorePlugin.RestorePipeline) {
        insertPhaseAfter(PipelinePhase.Start.name, buildPipelinePhase {
          name = "MemoryRestore"
          // A chat with nothing saved yields null here.
          runnable { this[RestorePlugin.Data] = states[chatOf(this)] }
        })
      }
      withPipeline(RestorePlugin.SavePipeline) {
        // It is placed just before Finish, so it stores the data the save pipeline's earlier
        // phases, such as StateSavePhase, left under RestorePlugin.Data.
        insertPhaseBefore(PipelinePhase.Finish.name, buildPipelinePhase {
          name = "MemorySave"
          runnable { states[chatOf(this)] = require(RestorePlugin.Data) }
        })
      }
    }
    withPipeline(EventsPlugin.KeyPipeline) {
      insertPhaseAfter(PipelinePhase.Start.name, buildPipelinePhase {
        name = "ChatKey"
        // The chat id is the queue key, so two messages from chat 1 wait for each other while a
        // message from chat 2 does not wait for either.
        runnable { this[EventsPlugin.Key] = chatOf(this) }
      })
    }
    // Only MessageUpdates whose data is a private content message get through, and each one
    // becomes an empty context that holds just the event.
    with(
      EventsPlugin.Flow,
      bot.longPollingFlow().filterIsInstance<MessageUpdate>().filter { it.data is PrivateContentMessage<*> }
        .map { PipelineContext.Empty.with(EventsPlugin.Event, it) }
    )
    // This builder has one queue, which every call to start uses.
    with(EventsPlugin.Queue, AQueue())
  }

  /**
   * Handles the bot's updates until their flow ends.
   */
  suspend fun start() {
    // Each call builds a new pipeline, but the chat states and the queue set up above are the same
    // across calls.
    builder.build().proceed(PipelineContext.Empty)
  }

  /**
   * The cast fails for an event that is not a MessageUpdate; the flow above only produces
   * MessageUpdates.
   */
  private fun chatOf(context: PipelineContext) = (context.require(EventsPlugin.Event) as MessageUpdate).data.chat.id
}
