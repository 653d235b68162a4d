/*
 * Wraps a context in which StateRouterBase has stored a routing pipeline. proceed runs that
 * pipeline with the router's context as its configuration and the caller's context as its subject,
 * then returns the result. The builder installs the plugin as soon as it is created, so a block
 * passed to buildStateRouter runs after the install and can change what the install set before
 * build freezes the context.
 */
package me.cyvatec.ksm.router

import me.cyvatec.ksm.router.plugin.StateRouterBase
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.toPipelineContext
import me.cyvatec.pipeline.plugin.install
import me.cyvatec.pipeline.proceed

class StateRouter(val context: PipelineContext) {
    /**
     * Routes the subject's descriptor, or none, to a state of its state list.
     */
    suspend fun proceed(subject: PipelineContext): PipelineContext =
        context.require(StateRouterBase.Config.Pipeline).proceed(context, subject)

    @PipelineDsl
    class Builder {
        val context: MutablePipelineContext = mutablePipelineContextOf()

        init {
            context.install(StateRouterBase)
        }

        fun build() = StateRouter(context.toPipelineContext())
    }
}

inline fun buildStateRouter(block: StateRouter.Builder.() -> Unit = {}): StateRouter =
    StateRouter.Builder().apply(block).build()
