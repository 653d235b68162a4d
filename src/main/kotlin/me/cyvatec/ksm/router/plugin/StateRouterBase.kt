/*
 * Declares the keys a state router uses and, when it is installed, stores a pipeline with a single
 * phase under Config.Pipeline. That phase takes the subject's StateList and its Descriptor, looks
 * the state up by indexing the list with the descriptor, and sets what it finds as the subject's
 * State.
 */
package me.cyvatec.ksm.router.plugin

import me.cyvatec.ksm.router.StateDescriptor
import me.cyvatec.pipeline.buildPipeline
import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.insertPhaseLast
import me.cyvatec.pipeline.phase.buildPipelinePhase
import me.cyvatec.pipeline.phase.name
import me.cyvatec.pipeline.phase.runnable
import me.cyvatec.pipeline.plugin.PipelinePlugin
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

object StateRouterBase : PipelinePlugin {
    override val name: String = "StateRouter"

    object Subject {
        object Descriptor : PipelineElement<StateDescriptor>
        object StateList : PipelineElement<me.cyvatec.ksm.router.StateList>
        object State : PipelineElement<me.cyvatec.ksm.state.State>
    }

    object Config {
        object Pipeline : PipelineElement<me.cyvatec.pipeline.Pipeline>
    }

    override fun apply(context: MutablePipelineContext) {
        context[Config.Pipeline] = buildPipeline {
            insertPhaseLast(buildPipelinePhase {
                name = "StateRoutePhase"
                runnable {
                    // A subject without a StateList fails require; the Descriptor may be absent
                    // and is then passed on as null, so what null yields depends on the StateList
                    // lookup.
                    setSubject(Subject.State, subject.require(Subject.StateList)[subject[Subject.Descriptor]])
                }
            })
        }
    }
}
