/*
 * Stores and reloads per-chat state data for private-message updates. The storage contract has two
 * calls: restore reads the saved data and save writes it. InMemory keeps entries in a map keyed by
 * chat id, guarded by a mutex. toUpdateStorage adapts any implementation to UpdateStorage by
 * reading the update and message from the pipeline context under PrivateMessagePlugin keys.
 */
package me.cyvatec.ksm.telegram.privateMessage.group

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.message.abstracts.PrivateContentMessage
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.cyvatec.ksm.telegram.group.UpdateStorage
import me.cyvatec.ksm.telegram.privateMessage.plugin.PrivateMessagePlugin
import me.cyvatec.ksm.telegram.state.data.StateData
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require

public interface PrivateMessageStorage {
    public suspend fun restore(
        bot: RequestsExecutor,
        update: MessageUpdate,
        message: PrivateContentMessage<*>
    ): StateData.Map?

    public suspend fun save(
        bot: RequestsExecutor,
        update: MessageUpdate,
        message: PrivateContentMessage<*>,
        data: StateData.Map?
    )

    public class InMemory : PrivateMessageStorage {
        // Keyed by the raw chat id of the update's chat
        private val map = mutableMapOf<Long, StateData.Map?>()
        // Each access takes this lock, so coroutines never touch the plain map concurrently.
        private val mutex = Mutex()

        override suspend fun restore(
            bot: RequestsExecutor,
            update: MessageUpdate,
            message: PrivateContentMessage<*>
        ): StateData.Map? = mutex.withLock {
            // This returns null both for a chat never saved and for one saved with null data.
            map[update.data.chat.id.chatId.long]
        }

        override suspend fun save(
            bot: RequestsExecutor,
            update: MessageUpdate,
            message: PrivateContentMessage<*>,
            data: StateData.Map?
        ) = mutex.withLock {
            val chatId = update.data.chat.id.chatId.long
            // Saving null keeps the key, holding a null value.
            map[chatId] = data
        }
    }
}

public fun PrivateMessageStorage.toUpdateStorage(): UpdateStorage = object : UpdateStorage {
    override suspend fun restore(bot: RequestsExecutor, context: PipelineContext): StateData.Map? {
        // The three-argument call resolves to the wrapped storage's restore, not this object's.
        return restore(bot, context.require(PrivateMessagePlugin.update), context.require(PrivateMessagePlugin.message))
    }

    override suspend fun save(bot: RequestsExecutor, context: PipelineContext, data: StateData.Map?) {
        save(bot, context.require(PrivateMessagePlugin.update), context.require(PrivateMessagePlugin.message), data)
    }
}
