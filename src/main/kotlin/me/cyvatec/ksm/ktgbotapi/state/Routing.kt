/*
 * Collects state route contexts through a DSL and picks the route whose state name matches the
 * initial state. It then attaches a route list of all routes to the events pipeline in the
 * controller builder's context.
 */
package me.cyvatec.ksm.ktgbotapi.state

import me.cyvatec.ksm.ktgbotapi.BotControllerBuilder
import me.cyvatec.ksm.route.PipelineRouteList
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.ksm.events.EventsPlugin
import me.cyvatec.ksm.state.StatePlugin
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.with
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.with

class Routing {
  /**
   * Each entry is one state's context, added by Routing.state in declaration order.
   */
  val routes = mutableListOf<PipelineContext>()
}

inline fun BotControllerBuilder.routing(initialState: String, block: Routing.() -> Unit) {
  val routing = Routing().apply(block)
  val initial =
    routing.routes.find { route ->
      route.require(StatePlugin.StateName).string == initialState
    } ?: error("Cannot find state `$initialState` that you set as initial")
  val routeList = PipelineRouteList(initial, routing.routes)
  // Rebuild the events pipeline with the route list attached
  val pipeline = builder.context.get(EventsPlugin.Pipeline)
  // A missing events pipeline yields an empty builder; otherwise its phases and context carry
  // over.
  val pipelineBuilder = if(pipeline == null) PipelineBuilder() else PipelineBuilder(pipeline.phases.toMutableList(), pipeline.context)
  pipelineBuilder.with(RoutePlugin.List, routeList)
  builder.context = builder.context.with(EventsPlugin.Pipeline, pipelineBuilder.build())
}
