/*
 * Runs the subject's StateAction in its own coroutine and suspends the phase until the action
 * calls finish on the StateContinuation placed in the subject, or ends.
 */
package me.cyvatec.ksm.state.runner.plugin

import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import me.cyvatec.ksm.state.StateHandler
import me.cyvatec.ksm.state.continuation.StateContinuation
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

val StateActionPhase = buildPipelinePhase {
    name = "StateActionPhase"

    runnable {
        val action = subject.require(StateRunnerBase.Subject.StateAction)
        return@runnable suspendCoroutine { continuation ->
            setSubject(StateRunnerBase.Subject.StateContinuation, object : StateContinuation {
                override suspend fun finish(finishContext: PipelineContext): Nothing {
                    // Merges the finish context into the subject before resuming, so it is in
                    // place when the phase continues.
                    subject += finishContext
                    continuation.resume(Unit)
                    // Parking the action forever stops its coroutine from completing, which would
                    // resume the same continuation a second time.
                    return waitForever()
                }
            })

            val scope = StateHandler.Scope(context = context)

            // The phase continuation is also the action's completion, so returning or throwing
            // without finish resumes the phase directly.
            suspend {
                with(action) {
                    scope.run()
                }
            }.startCoroutine(continuation)
        }
    }
}

// Suspends without ever resuming
private suspend fun waitForever(): Nothing = suspendCoroutine { }
