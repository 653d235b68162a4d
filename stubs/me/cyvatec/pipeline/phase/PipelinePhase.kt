// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline.phase

import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.toPipelineContext

interface PipelinePhase {
    val name: String

    suspend fun proceed(context: PipelineContext): PipelineContext

    object Start : PipelinePhase {
        override val name: String = "Start"
        override suspend fun proceed(context: PipelineContext): PipelineContext = context
    }

    object Finish : PipelinePhase {
        override val name: String = "Finish"
        override suspend fun proceed(context: PipelineContext): PipelineContext = context
    }
}

@PipelineDsl
class PipelinePhaseBuilder internal constructor() {
    internal var phaseName: String = "Phase"
    internal var block: suspend MutablePipelineContext.() -> Unit = {}
}

var PipelinePhaseBuilder.name: String
    get() = phaseName
    set(value) {
        phaseName = value
    }

/**
 * The phase's work: [block] changes a mutable copy of the context the phase is given.
 */
fun PipelinePhaseBuilder.runnable(block: suspend MutablePipelineContext.() -> Unit) {
    this.block = block
}

fun buildPipelinePhase(block: PipelinePhaseBuilder.() -> Unit): PipelinePhase {
    val builder = PipelinePhaseBuilder().apply(block)
    return object : PipelinePhase {
        override val name: String = builder.phaseName

        override suspend fun proceed(context: PipelineContext): PipelineContext =
            mutablePipelineContextOf(context).apply { builder.block(this) }.toPipelineContext()
    }
}
