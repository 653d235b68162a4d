/*
 * Runs a pending goto transition inside the update pipeline: the phase clears the command's
 * transition flag, suspends, and runs the target state's Transition config as its own coroutine.
 * The phase resumes either when the transition calls finish on the StateContinuation stored in its
 * subject, or when run returns or throws, because the phase's continuation is also that
 * coroutine's completion.
 */
package me.cyvatec.ksm.telegram.handler.base

import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

import me.cyvatec.ksm.telegram.handler.base.TelegramUpdateHandlerBase.Subject
import me.cyvatec.ksm.telegram.state.StateHandler
import me.cyvatec.ksm.telegram.state.base.StateBase
import me.cyvatec.ksm.telegram.state.continuation.StateContinuation
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.plusAssign
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.subject

internal val GotoRunPhase = PipelinePhase {
    name = "GotoRunPhase"

    runnable {
        val command = require(Subject.GotoCommand)
        // Not running - just skip
        if (!command.transition) return@runnable

        // Clear goto flag
        context.set(Subject.GotoCommand, command.copy(transition = false))

        val state = require(Subject.State)
        val transition = state.context.require(StateBase.Config.Transition)
        // The phase's continuation is handed both to stateContinuation and to startCoroutine, so
        // it may be resumed only once; waitForever keeps finish from returning, so run never goes
        // on to complete it a second time.
        suspendCoroutine<Unit> { continuation ->
            val stateContinuation = object : StateContinuation {
                override suspend fun finish(finishSubject: PipelineContext) {
                    this@runnable.context += finishSubject
                    // The nearest state will continue
                    continuation.resume(Unit)
                    waitForever()
                }
            }
            val stateSubject = state.context.subject
            val subject = mutablePipelineContextOf(stateSubject.context ?: PipelineContext.Empty).apply {
                // Set this continuation as current state continuation
                context.set(Subject.Continuation, stateContinuation)
            }.toPipelineContext() + this@runnable.toPipelineContext()
            val scope = StateHandler.Scope(subject)
            suspend { transition.run(scope) }.startCoroutine(continuation)
        }
    }
}

// Suspends the coroutine forever, it is never resumed
private suspend fun waitForever() = suspendCoroutine<Nothing> { }
