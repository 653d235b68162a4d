package me.cyvatec.ksm.state

import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.PipelineContext

/**
 * The code a state runs when it is entered.
 */
interface StateTransition {
    /**
     * Declared as an extension on Scope, so implementations reach the event context through the
     * scope receiver.
     */
    suspend fun Scope.run()

    @PipelineDsl
    class Scope(val context: PipelineContext)
}
