// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline.plugin

import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.MutablePipelineContext

/**
 * A plugin changes a pipeline builder (older style) or a context (newer style) when installed.
 */
interface PipelinePlugin {
    val name: String get() = this::class.simpleName ?: "PipelinePlugin"

    fun apply(builder: PipelineBuilder) {}

    fun apply(context: MutablePipelineContext) {}
}

fun MutablePipelineContext.install(plugin: PipelinePlugin) = plugin.apply(this)
