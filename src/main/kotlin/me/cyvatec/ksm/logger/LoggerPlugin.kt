/*
 * Holds the context key under which a Logger is stored.
 */
package me.cyvatec.ksm.logger

import me.cyvatec.pipeline.context.PipelineElement

public object LoggerPlugin {
    public object Logger : PipelineElement<me.cyvatec.ksm.logger.Logger>
}
