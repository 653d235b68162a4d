package me.cyvatec.ksm.state

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Reads the state descriptor back from the restored data; without data there is nothing to read.
 */
internal object StateRestorePhase : PipelinePhase {
    override val name: String = "StateRestore"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        // Without Data no descriptor is set, and later phases see no restored state.
        val data = context[RestorePlugin.Data]?.map ?: return context
        // A missing key throws NoSuchElementException and a wrong type throws ClassCastException.
        val name = data.getValue(StateRestore.STATE_NAME) as StateData.String
        val parameters = data.getValue(StateRestore.STATE_PARAMETERS) as StateData.Map
        // The whole parameters map, STATE_DATA included, becomes the descriptor's parameters,
        // where the data setup phase reads it.
        return context.with(StatePlugin.StateDescriptor, StateDescriptor(StateName(name.string), parameters))
    }
}
