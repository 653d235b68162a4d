/*
 * Looks up the state for the goto command's descriptor in the state list, then stores that state
 * and the descriptor in the pipeline context for later phases.
 */
package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

val GotoRoutePhase = buildPipelinePhase {
    name = "GotoRoutePhase"

    runnable {
        val states = require(TelegramUpdateHandlerBase.Subject.StateList)
        val descriptor = require(TelegramUpdateHandlerBase.Subject.GotoCommand).descriptor

        // Both values come from one read of the command, so State and Descriptor match.
        context[TelegramUpdateHandlerBase.Subject.State] = states[descriptor]
        context[TelegramUpdateHandlerBase.Subject.Descriptor] = descriptor
    }
}
