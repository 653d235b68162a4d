package me.cyvatec.ksm.telegram

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.types.update.MessageUpdate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import me.cyvatec.ksm.state.StateData

/**
 * Storage of the state data of a Telegram FSM
 */
public interface TelegramStorage {
    public suspend fun restore(
        bot: RequestsExecutor,
        update: MessageUpdate
    ): StateData.Map?

    public suspend fun save(
        bot: RequestsExecutor,
        update: MessageUpdate,
        data: StateData.Map?
    )

    /**
     * Stores the data in a hash map keyed by chat id.
     *
     * You shouldn't use [InMemory] in production because it isn't persisted.
     */
    public class InMemory : TelegramStorage {
        // Keyed by chat id, so every user in a group chat shares one state entry.
        private val map = mutableMapOf<Long, StateData.Map?>()
        // One lock guards both restore and save, since the hash map is not safe for concurrent
        // coroutines.
        private val mutex = Mutex()

        override suspend fun restore(
            bot: RequestsExecutor,
            update: MessageUpdate
        ): StateData.Map? = mutex.withLock {
            map[update.data.chat.id.chatId.long]
        }

        override suspend fun save(
            bot: RequestsExecutor,
            update: MessageUpdate,
            data: StateData.Map?
        ) = mutex.withLock {
            // Saving null keeps the key with a null value, which restore reads the same as a chat
            // never saved.
            map[update.data.chat.id.chatId.long] = data
        }
    }
}
