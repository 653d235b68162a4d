/*
 * Defines a pipeline phase that reads the handler's router from the shared context, copies the
 * handler's storage, bot and state list into the router's keys, then runs the router's pipeline in
 * that same context.
 */
package me.cyvatec.ksm.telegram.handler.base

import me.cyvatec.ksm.telegram.routing.FSMRouter
import me.cyvatec.ksm.telegram.routing.base.FSMRouterBase
import me.cyvatec.pipeline.proceedIn
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable

public val RouterPhase: PipelinePhase = buildPipelinePhase {
    name = "RouterPhase"

    runnable {
        val router: FSMRouter = require(UpdateHandlerBase.router)
        // Hand the handler's elements over to the router before running its pipeline
        context[FSMRouterBase.storage] = require(UpdateHandlerBase.storage)
        context[FSMRouterBase.bot] = require(UpdateHandlerBase.bot)
        context[FSMRouterBase.stateList] = require(UpdateHandlerBase.stateList)

        // This comes after the three copies so the router's phases find those values already set.
        router.pipeline proceedIn context
    }
}
