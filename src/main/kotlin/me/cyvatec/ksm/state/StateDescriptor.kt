/*
 * Pairs a state name with its parameter map, which defaults to the shared empty map.
 */
package me.cyvatec.ksm.state

class StateDescriptor(
    val name: StateName,
    val parameters: StateData.Map = StateData.Map.Empty
)
