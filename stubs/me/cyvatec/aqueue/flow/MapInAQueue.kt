// Stand-in for the maker's aqueue library (me.cyvatec.aqueue), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.aqueue.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import me.cyvatec.aqueue.AQueue

/**
 * Maps each item in [queue] under its [key]: items of one key one after another in arrival
 * order, items of different keys at once. Results are emitted as they are ready.
 */
fun <T, R> Flow<T>.mapInAQueue(queue: AQueue, key: suspend (T) -> Any?, transform: suspend (T) -> R): Flow<R> =
    channelFlow {
        collect { item ->
            val turn = queue.takeTurn(key(item))
            launch { send(turn.run { transform(item) }) }
        }
    }
