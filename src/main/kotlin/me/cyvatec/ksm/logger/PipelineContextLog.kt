/*
 * Extensions that read, set, tag and untag the Logger stored under LoggerPlugin.Logger in a
 * pipeline context. The context variants return the result of with, and callers must keep that
 * result. With no logger present, log prints nothing.
 */
package me.cyvatec.ksm.logger

import me.cyvatec.pipeline.builder.PipelineBuilder
import me.cyvatec.pipeline.builder.with
import me.cyvatec.pipeline.context.PipelineContext
import me.cyvatec.pipeline.context.with

public val PipelineContext.logger: Logger?
    get() = this.get(LoggerPlugin.Logger)

public fun PipelineContext.log(values: Array<Any?>, separator: String = " ", end: String = "\n") {
    this.get(LoggerPlugin.Logger)?.log(values.copyOf(), separator, end)
}

/**
 * Defaults to the Logger companion, which logs through an untagged Default.
 */
public fun PipelineContext.withLogger(logger: Logger? = Logger): PipelineContext {
    return with(LoggerPlugin.Logger, logger)
}

public fun PipelineBuilder.withLogger(logger: Logger? = Logger) {
    with(LoggerPlugin.Logger, logger)
}

public fun PipelineContext.withTag(tag: String): PipelineContext {
    return with(LoggerPlugin.Logger, logger?.get(tag))
}

public fun PipelineContext.popLogger(): PipelineContext {
    return with(LoggerPlugin.Logger, logger?.pop())
}
