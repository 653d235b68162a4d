/*
 * Seeds a builder from an existing runner's context, or a fresh one when null, applies the block
 * and builds.
 */
package me.cyvatec.ksm.state.runner

inline fun buildStateRunner(
    base: StateRunner? = null,
    block: StateRunnerBuilder.() -> Unit = {}
): StateRunner = StateRunnerBuilder.of(base?.context).apply(block).build()

fun StateRunner?.build(block: StateRunnerBuilder.() -> Unit): StateRunner {
    return StateRunnerBuilder.of(this?.context).apply(block).build()
}
