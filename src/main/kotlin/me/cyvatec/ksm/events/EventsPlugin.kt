/*
 * Registers the events phase right after the Start phase and makes sure the context always holds a
 * built Pipeline and KeyPipeline. Each existing pipeline is rebuilt from its phases and context. A
 * missing one becomes the build of an empty PipelineBuilder. The element objects are typed keys
 * that phases use to read values from the context.
 */
package me.cyvatec.ksm.events

import me.cyvatec.aqueue.AQueue
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.with
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.plugin.PipelinePlugin

public object EventsPlugin : PipelinePlugin {
    public object Key : PipelineElement<Any>
    public object Event : PipelineElement<Any>
    public object CoroutineContext : PipelineElement<kotlin.coroutines.CoroutineContext>
    public object Queue : PipelineElement<AQueue>
    public object Flow : PipelineElement<kotlinx.coroutines.flow.Flow<PipelineContext>>
    public object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    public object KeyPipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>

    override fun apply(builder: PipelineBuilder) {
        builder.insertPhaseAfter(PipelinePhase.Start.name, EventsPipelinePhase)

        // Rebuild both pipelines so they are always present in the context, empty if missing
        val pipeline = builder.context.get(Pipeline)
        /**
         * Copying the phases into a mutable list lets this builder grow without changing the
         * stored pipeline's own list.
         */
        val pipelineBuilder = pipeline?.let { PipelineBuilder(it.phases.toMutableList(), it.context) } ?: PipelineBuilder()

        builder.context = builder.context.with(Pipeline, pipelineBuilder.build())

        val keyPipeline = builder.context.get(KeyPipeline)
        val keyPipelineBuilder = keyPipeline?.let { PipelineBuilder(it.phases.toMutableList(), it.context) } ?: PipelineBuilder()

        builder.context = builder.context.with(KeyPipeline, keyPipelineBuilder.build())
    }
}
