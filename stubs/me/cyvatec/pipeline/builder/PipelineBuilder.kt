// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline.builder

import me.cyvatec.pipeline.Pipeline
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.InstalledPlugins
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.plugin.PipelinePlugin

@PipelineDsl
class PipelineBuilder(
    val phases: MutableList<PipelinePhase> = mutableListOf(PipelinePhase.Start, PipelinePhase.Finish),
    var context: PipelineContext = PipelineContext.Empty
) {
    fun insertPhaseAfter(phaseName: String, phase: PipelinePhase) {
        phases.add(indexOf(phaseName) + 1, phase)
    }

    fun insertPhaseBefore(phaseName: String, phase: PipelinePhase) {
        phases.add(indexOf(phaseName), phase)
    }

    /**
     * Applies [plugin] and records it, so that later plugins can depend on it.
     */
    fun install(plugin: PipelinePlugin) {
        plugin.apply(this)
        context = context.with(InstalledPlugins, context[InstalledPlugins].orEmpty() + plugin)
    }

    fun build(): Pipeline = Pipeline(phases.toList(), context)

    private fun indexOf(phaseName: String): Int =
        phases.indexOfFirst { it.name == phaseName }.also { check(it >= 0) { "No phase named '$phaseName'" } }
}

fun <T> PipelineBuilder.with(element: PipelineElement<T>, value: T?) {
    context = context.with(element, value)
}

/**
 * Rebuilds the pipeline kept under [element], or a new one, with [block] applied to it.
 */
fun PipelineBuilder.withPipeline(element: PipelineElement<Pipeline>, block: PipelineBuilder.() -> Unit) {
    val pipeline = context[element]
    val builder = pipeline?.let { PipelineBuilder(it.phases.toMutableList(), it.context) } ?: PipelineBuilder()
    context = context.with(element, builder.apply(block).build())
}
