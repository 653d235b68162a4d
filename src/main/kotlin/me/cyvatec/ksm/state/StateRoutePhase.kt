/*
 * Finds the first route in RoutePlugin.List whose StateName matches the descriptor's name as a
 * string, and adds that route's elements to the context. A name that matches no route throws
 * IllegalStateException with the message "Cannot find state `name`", which is how the test's goto
 * to "missing" fails.
 */
package me.cyvatec.ksm.state

import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase

/**
 * Lays the route of the descriptor's state over the context.
 */
internal object StateRoutePhase : PipelinePhase {
    override val name: String = "StateRoute"

    override suspend fun proceed(context: PipelineContext): PipelineContext {
        val name = context.require(StatePlugin.StateDescriptor).name.string
        val route = context.require(RoutePlugin.List).list.find { it.require(StatePlugin.StateName).string == name }
            ?: error("Cannot find state `$name`")
        return context + route
    }
}
