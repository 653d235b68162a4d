// Stand-in for the Telegram Bot API server, for the example and the tests: a RequestsExecutor
// that answers deleteWebhook, getUpdates (long polling) and sendMessage as the API would, in the
// API's JSON, read back by tgbotapi's own deserializers. No other request is answered.
package standin

import dev.inmo.tgbotapi.bot.RequestsExecutor
import dev.inmo.tgbotapi.requests.abstracts.Request
import dev.inmo.tgbotapi.requests.abstracts.SimpleRequest
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.util.concurrent.atomic.AtomicLong

class BotApiStandIn : RequestsExecutor {
    /** What the bot sent, as (chat id, text), in the order it was sent. */
    val sent = Channel<Pair<Long, String>>(Channel.UNLIMITED)

    private val json = Json { ignoreUnknownKeys = true; isLenient = true; useArrayPolymorphism = true }
    private val pending = MutableStateFlow<List<JsonObject>>(emptyList())
    private val lastId = AtomicLong()

    /** A user of the private chat [chatId] writes [text] to the bot. */
    fun receive(chatId: Long, text: String) {
        val update = buildJsonObject {
            put("update_id", lastId.incrementAndGet())
            put("message", message(chatId, user(chatId, "User", isBot = false), text))
        }
        pending.update { it + update }
    }

    /** True once every update received so far was handed out and confirmed by a later offset. */
    val drained: Boolean get() = pending.value.isEmpty()

    override suspend fun <T : Any> execute(request: Request<T>): T {
        @Suppress("UNCHECKED_CAST")
        val body = json.encodeToJsonElement(
            (request as SimpleRequest<T>).requestSerializer as SerializationStrategy<Request<T>>, request
        ).jsonObject
        val result: JsonElement = when (request.method()) {
            "deleteWebhook" -> JsonPrimitive(true)
            "getUpdates" -> JsonArray(updates(body["offset"]?.jsonPrimitive?.long ?: 0, body["timeout"]?.jsonPrimitive?.int ?: 0))
            "sendMessage" -> {
                // An @username chat_id, accepted by the Bot API, fails here.
                val chatId = body.getValue("chat_id").jsonPrimitive.long
                val text = body.getValue("text").jsonPrimitive.content
                sent.send(chatId to text)
                message(chatId, user(0, "Bot", isBot = true), text)
            }
            else -> error("The Bot API stand-in does not serve ${request.method()}")
        }
        return json.decodeFromJsonElement(request.resultDeserializer, result)
    }

    /** Drops the updates the offset confirms, then waits up to [timeout] seconds for one. */
    private suspend fun updates(offset: Long, timeout: Int): List<JsonObject> {
        // A negative offset keeps all updates here; the Bot API counts it from the end of the
        // queue.
        pending.update { list -> list.filter { it.getValue("update_id").jsonPrimitive.long >= offset } }
        if (pending.value.isEmpty()) withTimeoutOrNull(timeout * 1000L) { pending.first { it.isNotEmpty() } }
        return pending.value
    }

    private fun user(id: Long, name: String, isBot: Boolean) = buildJsonObject {
        put("id", id)
        put("is_bot", isBot)
        put("first_name", name)
    }

    private fun message(chatId: Long, from: JsonObject, text: String) = buildJsonObject {
        put("message_id", lastId.incrementAndGet())
        put("date", System.currentTimeMillis() / 1000)
        put("chat", buildJsonObject {
            put("id", chatId)
            put("type", "private")
            put("first_name", "User")
        })
        put("from", from)
        put("text", text)
    }

    override fun close() {}
}
