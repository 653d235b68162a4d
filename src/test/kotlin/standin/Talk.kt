package standin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Runs [block] while a bot started by [start] works on this stand-in.
 */
fun BotApiStandIn.runBot(start: suspend () -> Unit, block: suspend CoroutineScope.() -> Unit) = runBlocking {
    // The bot runs on other threads, so it can answer while block waits on this one.
    val job = launch(Dispatchers.Default) { start() }
    // A bot that never answers fails the test after 20 seconds instead of hanging it.
    withTimeout(20_000) { block() }
    // runBlocking waits for its children, so the bot's job must be cancelled before it returns.
    job.cancel()
}

/**
 * A user of [chat] says [text]; returns the next message the bot sends.
 */
suspend fun BotApiStandIn.say(chat: Long, text: String): Pair<Long, String> {
    receive(chat, text)
    return sent.receive()
}
