/*
 * A pipeline phase that passes the current state's configured handler to the state runner and
 * continues the pipeline subject through that runner.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import me.cyvatec.ksm.state.plugin.StateBase
import me.cyvatec.ksm.state.runner.plugin.StateRunnerBase
import me.cyvatec.ksm.state.runner.proceed
import me.cyvatec.ksm.telegram.handler.plugin.TelegramHandlerBase.Subject
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

val RunPhase = buildPipelinePhase {
    name = "RunPhase"

    runnable {
        val runner = subject.require(Subject.Runner)
        val handler = subject.require(Subject.State).context.require(StateBase.Config.Handler)

        // The handler is read from the State's own context, not from the subject, and is stored as
        // StateAction so it is part of the subject passed to proceed below.
        setSubject(StateRunnerBase.Subject.StateAction, handler)

        // The runner's result replaces the subject, so later phases work on what proceed returns.
        subject = runner.proceed(subject)
    }
}
