/*
 * Puts the current descriptor's stored data map under StatePlugin.StateData, or an empty map when
 * no descriptor exists.
 */
package me.cyvatec.ksm.state

import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

object StateDataSetupPhase : PipelinePhase {
    override val name = "StateDataSetup"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val descriptor = context.get(StatePlugin.StateDescriptor)
            ?: return context.with(StatePlugin.StateData, StateData.Map.Empty)

        // getValue throws if the STATE_DATA entry is missing, and the cast throws if that entry is
        // not a map.
        val data = descriptor.parameters.map.getValue(StateRestore.STATE_DATA) as StateData.Map

        return context.with(StatePlugin.StateData, data)
    }
}
