/*
 * Writes the descriptor's name as a StateData string, together with its parameters, as
 * RestorePlugin.Data so that later phases of the save pipeline can store it. StateRestorePhase
 * reads back the same two keys. A context without a descriptor fails require.
 */
package me.cyvatec.ksm.state

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Writes the state descriptor as the data to save, in the form StateRestorePhase reads.
 */
internal object StateSavePhase : PipelinePhase {
    override val name: String = "StateSave"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val descriptor = context.require(StatePlugin.StateDescriptor)
        return context.with(
            RestorePlugin.Data,
            stateDataOf(
                StateRestore.STATE_NAME to stateDataOf(descriptor.name.string),
                StateRestore.STATE_PARAMETERS to descriptor.parameters
            )
        )
    }
}
