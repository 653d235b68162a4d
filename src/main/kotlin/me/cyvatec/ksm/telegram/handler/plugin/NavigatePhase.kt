/*
 * Routes the handler's descriptor to a state and runs that state's transition. The router and
 * descriptor are read from the handler's subject, and the descriptor is placed under the router's
 * own key. The router then replaces the subject, and the routed state is built. Its configured
 * transition runs in a scope over the current pipeline context.
 */
package me.cyvatec.ksm.telegram.handler.plugin

import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.ksm.router.StateRouter
import me.cyvatec.ksm.router.plugin.StateRouterBase
import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.state.StateTransition
import me.cyvatec.ksm.state.build
import me.cyvatec.ksm.state.plugin.StateBase
import me.cyvatec.pipeline.context.plus
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

public val NavigatePhase: PipelinePhase = buildPipelinePhase {
    name = "NavigatePhase"; runnable {
        val router: StateRouter = subject.require(TelegramHandlerBase.Subject.Router)
        // A missing descriptor ends this phase quietly rather than failing, so updates whose
        // handler went nowhere pass through.
        val descriptor: StateDescriptor = subject[TelegramHandlerBase.Subject.Descriptor]
            ?: return@runnable
        setSubject(StateRouterBase.Subject.Descriptor, descriptor)
        // Replacing the subject keeps the router's output, including the state read on the next
        // line.
        subject = router.proceed(subject)
        // The routed state receives the current subject merged into its own
        val state: State = subject.require(StateRouterBase.Subject.State).build { context.subject += this@runnable.subject }
        val transition: StateTransition = state.context.require(StateBase.Config.Transition)
        val scope = StateTransition.Scope(context)
        // The transition runs as an extension on the scope, which wraps this pipeline context.
        with(transition) { scope.run() }
    }
}
