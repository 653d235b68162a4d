/*
 * DSL helpers that create or rebuild an FSMRouter from a configuration block, optionally starting
 * from an existing router's context.
 */
@file:JvmName("FSMRouterKt")

package me.cyvatec.ksm.telegram.routing

import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set

public inline operator fun MutablePipelineContext.set(
    element: PipelineElement<FSMRouter>,
    block: FSMRouter.Builder.() -> Unit
) {
    // Rebuilds from the router already stored under the element, if any, so repeated assignments
    // add to the earlier configuration.
    context[element] = buildFSMRouter(context[element], block)
}

public inline fun buildFSMRouter(
    from: FSMRouter? = null,
    block: FSMRouter.Builder.() -> Unit = {}
): FSMRouter {
    val builder = if (from == null) FSMRouter.Builder() else FSMRouter.Builder(from.context)
    builder.block()
    return builder.build()
}
