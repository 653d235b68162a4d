package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.pipeline.Pipeline
import me.cyvatec.pipeline.proceedIn
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

val GotoLooper = buildPipelinePhase {
    name = "GotoLooper"

    runnable {
        // Re-run the goto pipeline for as long as the command asks for another transition
        do {
            // The body always runs once, and both subjects are read again on each pass, so a run
            // that stores a new pipeline or command changes the next iteration.
            val gotoPipeline: Pipeline =
                require(TelegramUpdateHandlerBase.Subject.GotoPipeline)
            gotoPipeline.proceedIn(context)
        } while (require(TelegramUpdateHandlerBase.Subject.GotoCommand).transition)
    }
}
