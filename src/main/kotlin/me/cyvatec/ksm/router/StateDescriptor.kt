/*
 * Converts a chat's position to and from a StateData.Map under the StateRestore name, parameters
 * and data keys, so decoding an encoded descriptor gives an equal one back. decode throws
 * NoSuchElementException when a key is missing, and ClassCastException when the name is not a
 * String or the arguments are not a Map.
 */
package me.cyvatec.ksm.router

import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.StateRestore
import me.cyvatec.ksm.state.stateDataOf

/**
 * Where a chat is: the state's [name], the [arguments] it was entered with and its [data].
 */
data class StateDescriptor(val name: String, val arguments: StateData.Map, val data: StateData) {
    companion object {
        fun encode(descriptor: StateDescriptor): StateData.Map = stateDataOf(
            StateRestore.STATE_NAME to stateDataOf(descriptor.name),
            StateRestore.STATE_PARAMETERS to descriptor.arguments,
            StateRestore.STATE_DATA to descriptor.data,
        )

        fun decode(map: StateData.Map): StateDescriptor = StateDescriptor(
            (map.map.getValue(StateRestore.STATE_NAME) as StateData.String).string,
            map.map.getValue(StateRestore.STATE_PARAMETERS) as StateData.Map,
            map.map.getValue(StateRestore.STATE_DATA),
        )
    }
}
