/*
 * Sends a subject through the pipeline stored under StateRunnerBase.Config.Pipeline, passing the
 * runner's context as the pipeline context.
 */
package me.cyvatec.ksm.state.runner

import me.cyvatec.ksm.state.runner.plugin.StateRunnerBase
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.require
import me.cyvatec.pipeline.proceed

suspend fun StateRunner.proceed(subject: PipelineContext) = context.require(StateRunnerBase.Config.Pipeline).proceed(
    context = context,
    subject = subject
)
