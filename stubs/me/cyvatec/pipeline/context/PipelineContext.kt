// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves:
// written from its callers in this project, with only the members they call.
package me.cyvatec.pipeline.context

import me.cyvatec.pipeline.annotation.PipelineDsl
import me.cyvatec.pipeline.plugin.PipelinePlugin

/**
 * A key of a [PipelineContext]; its value has the type [T].
 */
interface PipelineElement<T>

/**
 * An immutable map from elements to values. A missing element and a null value are the same.
 */
interface PipelineContext {
    val elements: Map<PipelineElement<*>, Any>

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(element: PipelineElement<T>): T? = elements[element] as T?

    operator fun contains(element: PipelineElement<*>): Boolean = element in elements

    companion object {
        val Empty: PipelineContext = Snapshot(emptyMap())
    }
}

/**
 * A context that is changed in place; [context] is the context itself, for builders' blocks.
 */
@PipelineDsl
interface MutablePipelineContext : PipelineContext {
    override val elements: MutableMap<PipelineElement<*>, Any>

    val context: MutablePipelineContext get() = this
}

private class Snapshot(override val elements: Map<PipelineElement<*>, Any>) : PipelineContext

private class Mutable(override val elements: MutableMap<PipelineElement<*>, Any>) : MutablePipelineContext

fun mutablePipelineContextOf(context: PipelineContext = PipelineContext.Empty): MutablePipelineContext =
    Mutable(context.elements.toMutableMap())

fun MutablePipelineContext.toPipelineContext(): PipelineContext = Snapshot(elements.toMap())

/**
 * Sets [element] to [value]; null removes it.
 */
operator fun <T> MutablePipelineContext.set(element: PipelineElement<T>, value: T?) {
    if (value == null) elements.remove(element) else elements[element] = value
}

operator fun MutablePipelineContext.plusAssign(other: PipelineContext) {
    elements.putAll(other.elements)
}

fun PipelineContext.build(block: MutablePipelineContext.() -> Unit): PipelineContext =
    mutablePipelineContextOf(this).apply(block).toPipelineContext()

fun buildPipelineContext(block: MutablePipelineContext.() -> Unit): PipelineContext =
    PipelineContext.Empty.build(block)

/**
 * The elements of [other] are laid over this context's.
 */
operator fun PipelineContext.plus(other: PipelineContext): PipelineContext = build { this += other }

fun <T> PipelineContext.with(element: PipelineElement<T>, value: T?): PipelineContext = build { this[element] = value }

/**
 * Adds a marker: an element whose value is the element itself.
 */
fun <T : PipelineElement<T>> PipelineContext.with(element: T): PipelineContext = with(element, element)

fun <T> PipelineContext.require(element: PipelineElement<T>): T =
    get(element) ?: error("${element::class.qualifiedName} is missing from the context")

internal object InstalledPlugins : PipelineElement<Set<PipelinePlugin>>

/**
 * Fails unless [plugin] was installed on the builder that this context belongs to.
 */
fun PipelineContext.dependsOn(plugin: PipelinePlugin) {
    check(plugin in (get(InstalledPlugins) ?: emptySet())) { "${plugin.name} must be installed first" }
}
