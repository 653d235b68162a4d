/*
 * Models state data as a closed tree of null, string, list and map nodes, with shared empty list
 * and map instances.
 */
package me.cyvatec.ksm.state

sealed interface StateData {
    object Null : StateData
    /**
     * The nested types shadow kotlin.String and the collection types, so the properties spell out
     * the kotlin package.
     */
    data class String(val string: kotlin.String) : StateData
    data class List(val list: kotlin.collections.List<StateData>) : StateData {
        companion object {
            val Empty = List(emptyList())
        }
    }
    data class Map(val map: kotlin.collections.Map<kotlin.String, StateData>) : StateData {
        companion object {
            val Empty = Map(emptyMap())
        }
    }
}
