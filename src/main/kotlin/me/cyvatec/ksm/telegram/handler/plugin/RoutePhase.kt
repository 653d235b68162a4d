/*
 * Hands the handler's state list and descriptor to the router, runs it, and exposes the chosen
 * state under the handler's key.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import me.cyvatec.ksm.router.StateRouter
import me.cyvatec.ksm.router.plugin.StateRouterBase
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

public val RoutePhase: PipelinePhase = buildPipelinePhase {
    name = "RoutePhase"; runnable {
        val router: StateRouter = subject.require(TelegramHandlerBase.Subject.Router)
        // Router keys are paired with the handler's keys before proceed runs.
        setSubject(StateRouterBase.Subject.StateList, TelegramHandlerBase.Subject.StateList)
        setSubject(StateRouterBase.Subject.Descriptor, TelegramHandlerBase.Subject.Descriptor)
        // Assigning the result keeps the router's output in the subject, which the next line
        // reads.
        subject = router.proceed(subject)
        setSubject(TelegramHandlerBase.Subject.State, StateRouterBase.Subject.State)
        // The restored descriptor is used up here, so only a goto's descriptor reaches NavigatePhase
        setSubject(TelegramHandlerBase.Subject.Descriptor, null)
    }
}
