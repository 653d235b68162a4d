/*
 * Pairs an initial route context with a list of route contexts.
 */
package me.cyvatec.ksm.route

import me.cyvatec.pipeline.context.PipelineContext

class PipelineRouteList @PublishedApi internal constructor(
    val initial: PipelineContext,
    val list: List<PipelineContext>
)
