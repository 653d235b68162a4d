// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline.subject

import me.cyvatec.pipeline.context.MutablePipelineContext
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.PipelineElement
import me.cyvatec.pipeline.context.set
import me.cyvatec.pipeline.context.with

/**
 * The subject is a context kept inside the running context: what a pipeline works on, apart
 * from its configuration.
 */
private object Subject : PipelineElement<PipelineContext>

val PipelineContext.subject: PipelineContext
    get() = this[Subject] ?: PipelineContext.Empty

var MutablePipelineContext.subject: PipelineContext
    get() = this[Subject] ?: PipelineContext.Empty
    set(value) {
        this[Subject] = value
    }

fun <T> MutablePipelineContext.setSubject(element: PipelineElement<T>, value: T?) {
    subject = subject.with(element, value)
}

/**
 * Copies the subject's value of [from] to [element].
 */
fun <T> MutablePipelineContext.setSubject(element: PipelineElement<T>, from: PipelineElement<T>) {
    setSubject(element, subject[from])
}
