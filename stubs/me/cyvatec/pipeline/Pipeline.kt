// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline

import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.build
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.subject.subject

class Pipeline(val phases: List<PipelinePhase>, val context: PipelineContext) {
    /**
     * Runs the phases in order on this pipeline's context with [context] laid over it.
     */
    suspend fun proceed(context: PipelineContext): PipelineContext =
        phases.fold(this.context + context) { result, phase -> phase.proceed(result) }

    /**
     * The phases' names, as values to log.
     */
    fun prettyString(): Array<Any?> = phases.map { it.name }.toTypedArray()
}

/**
 * Runs on [context] with [subject] laid over its subject, and returns the resulting subject.
 */
suspend fun Pipeline.proceed(context: PipelineContext, subject: PipelineContext): PipelineContext =
    proceed(context.build { this.subject += subject }).subject

fun buildPipeline(block: PipelineBuilder.() -> Unit): Pipeline = PipelineBuilder().apply(block).build()

fun PipelineBuilder.insertPhaseLast(phase: PipelinePhase) = insertPhaseBefore(PipelinePhase.Finish.name, phase)
