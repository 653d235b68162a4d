package me.cyvatec.ksm.ktgbotapi.state

import me.cyvatec.pipeline.context.PipelineContext

/**
 * Internal constructor: only this module wraps a pipeline context.
 */
class StateContext internal constructor(val context: PipelineContext)
