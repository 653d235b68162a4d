/*
 * Declares a suspending jump whose Nothing return type means goto never returns normally.
 */
package me.cyvatec.ksm.state

import me.cyvatec.pipeline.context.PipelineContext

interface Goto {
    suspend fun goto(context: PipelineContext): Nothing
}
