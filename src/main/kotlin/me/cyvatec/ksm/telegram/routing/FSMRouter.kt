/*
 * Builds and runs a pipeline-backed state router. A Builder gathers the bot executor and update
 * storage into a mutable pipeline context, and build freezes that context into an FSMRouter. The
 * router looks up its pipeline in that context on each access. goto runs the pipeline with the
 * command stored in the run's context.
 */
package me.cyvatec.ksm.telegram.routing

import dev.inmo.tgbotapi.bot.RequestsExecutor
import me.cyvatec.ksm.telegram.group.UpdateStorage
import me.cyvatec.ksm.telegram.routing.base.FSMRouterBase
import me.cyvatec.ksm.telegram.state.base.UpdateStateBase
import me.cyvatec.ksm.telegram.state.routing.GotoCommand
import me.cyvatec.pipeline.Pipeline
import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.mutablePipelineContextOf
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.plugin.install
import me.cyvatec.pipeline.proceed

public class FSMRouter(public val context: PipelineContext) {
    public val pipeline: Pipeline get() = context.require(FSMRouterBase.pipeline)

    @PipelineDsl
    public class Builder {
        public val context: MutablePipelineContext

        // Unlike the no-argument constructor, this one does not install FSMRouterBase, so the
        // given context is expected to carry it already, as when rebuilding an existing router.
        public constructor(context: PipelineContext) {
            this.context = mutablePipelineContextOf(context)
        }

        // A fresh builder starts with the router plugin installed
        public constructor() : this(PipelineContext.Empty) {
            context.install(FSMRouterBase)
        }

        public var bot: RequestsExecutor?
            get() = context[FSMRouterBase.bot]
            set(value) {
                context[FSMRouterBase.bot] = value
            }

        public var storage: UpdateStorage?
            get() = context[FSMRouterBase.storage]
            set(value) {
                context[FSMRouterBase.storage] = value
            }

        // Turns the mutable builder context into a read-only PipelineContext for the router.
        public fun build(): FSMRouter = FSMRouter(context.toPipelineContext())
    }

    public suspend fun goto(command: GotoCommand) {
        pipeline.proceed {
            // Stored under UpdateStateBase.gotoCommand in the context of this pipeline run.
            context[UpdateStateBase.gotoCommand] = command
        }
    }
}
