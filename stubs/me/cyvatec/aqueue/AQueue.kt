// Stand-in for the maker's aqueue library (me.cyvatec.aqueue), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.aqueue

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * Queues work by key: work of one key runs one item after another in the order the turns were
 * taken, work of different keys may run at once.
 */
class AQueue {
    private val lastTurns = HashMap<Any?, Job>()

    /**
     * Takes the next turn of [key] at once, so that turns keep the order of the calls.
     */
    internal fun takeTurn(key: Any?): Turn = synchronized(lastTurns) {
        val done = Job()
        Turn(lastTurns.put(key, done), done) {
            synchronized(lastTurns) { lastTurns.remove(key, done) }
        }
    }

    internal class Turn(private val previous: Job?, private val done: CompletableJob, private val release: () -> Unit) {
        suspend fun <R> run(block: suspend () -> R): R {
            try {
                previous?.join()
                return block()
            } finally {
                release()
                done.complete()
            }
        }
    }
}
