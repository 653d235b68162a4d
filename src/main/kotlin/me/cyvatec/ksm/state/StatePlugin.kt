/*
 * Wires state handling into the pipeline builder by installing the run, route, setup and restore
 * plugins and then inserting state phases into their pipelines, each placed right after Start or
 * just before Finish. A separate goto pipeline gets its own run, route and setup plugins and its
 * own phases, so going to another state is processed apart from the main pipelines.
 */
package me.cyvatec.ksm.state

import me.cyvatec.ksm.restore.RestorePlugin
import me.cyvatec.ksm.route.RoutePlugin
import me.cyvatec.ksm.run.RunPlugin
import me.cyvatec.ksm.setup.SetupPlugin
import me.cyvatec.pipeline.Pipeline
import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.withPipeline
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.phase.PipelinePhase
import me.cyvatec.pipeline.plugin.PipelinePlugin

@PublishedApi
internal object StatePlugin : PipelinePlugin {
    /**
     * Keys for values carried through the pipeline, each typed by the same-named class of this
     * package; the nested objects shadow those classes, so the full names are needed.
     */
    object StateName : PipelineElement<me.cyvatec.ksm.state.StateName>
    object StateData : PipelineElement<me.cyvatec.ksm.state.StateData>
    object StateDescriptor : PipelineElement<me.cyvatec.ksm.state.StateDescriptor>
    object StateRunnable : PipelineElement<me.cyvatec.ksm.state.StateRunnable>
    object Goto : PipelineElement<me.cyvatec.ksm.state.Goto>
    object StateTransition : PipelineElement<me.cyvatec.ksm.state.StateTransition>

    object GotoPipeline : PipelineElement<Pipeline>

    override fun apply(builder: PipelineBuilder) {
        /**
         * Installed first; the blocks below add phases to pipelines these plugins expose.
         */
        builder.install(RunPlugin)
        builder.install(RoutePlugin)
        builder.install(SetupPlugin)
        builder.install(RestorePlugin)

        // Restore the state, then set up its data
        builder.withPipeline(RestorePlugin.RestorePipeline) {
            insertPhaseAfter(PipelinePhase.Start.name, StateRestorePhase)
            // Anchored on StateRestorePhase, so the order is Start, restore, then data setup.
            insertPhaseAfter(StateRestorePhase.name, StateDataSetupPhase)
        }

        // Save the state before finishing
        builder.withPipeline(RestorePlugin.SavePipeline) {
            insertPhaseBefore(PipelinePhase.Finish.name, StateSavePhase)
        }

        // Route by the current state
        builder.withPipeline(RoutePlugin.Pipeline) {
            insertPhaseAfter(PipelinePhase.Start.name, StateRoutePhase)
        }

        // Set up the current state
        builder.withPipeline(SetupPlugin.Pipeline) {
            insertPhaseAfter(PipelinePhase.Start.name, StateSetupPhase)
        }

        // Pipeline used to go to another state
        builder.withPipeline(GotoPipeline) {
            install(RunPlugin)
            install(RoutePlugin)
            install(SetupPlugin)
            withPipeline(RoutePlugin.Pipeline) {
                insertPhaseAfter(PipelinePhase.Start.name, StateRoutePhase)
            }
            withPipeline(SetupPlugin.Pipeline) {
                // This setup pipeline gets StateDataSetupPhase, while the main one gets
                // StateSetupPhase.
                insertPhaseAfter(PipelinePhase.Start.name, StateDataSetupPhase)
            }
            withPipeline(RunPlugin.Pipeline) {
                insertPhaseAfter(PipelinePhase.Start.name, StateTransitionPhase)
                // Resulting order after Start: transition, then the save pipeline phase.
                insertPhaseAfter(StateTransitionPhase.name, StateSavePipelinePhase)
            }
        }

        // Run state handler
        builder.withPipeline(RunPlugin.Pipeline) {
            insertPhaseAfter(PipelinePhase.Start.name, StateRunPhase)
        }
    }
}
