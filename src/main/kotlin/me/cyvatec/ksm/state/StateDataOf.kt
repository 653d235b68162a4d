/*
 * Shorthand builders for list, map and string nodes; in a map, a repeated key keeps its last
 * value.
 */
package me.cyvatec.ksm.state

fun stateDataOf(vararg elements: StateData) = StateData.List(elements.toList())
fun stateDataOf(vararg pairs: Pair<kotlin.String, StateData>) = StateData.Map(pairs.toMap())
fun stateDataOf(string: kotlin.String) = StateData.String(string)
