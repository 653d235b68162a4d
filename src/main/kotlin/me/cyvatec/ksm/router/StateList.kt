/*
 * Holds uniquely named states and looks one up by name from a descriptor, where a null descriptor
 * gives the initial state.
 */
package me.cyvatec.ksm.router

import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.telegram.state.name

data class StateList(val initial: State, val states: List<State>) {
    init {
        states.forEach { state ->
            if (states.count { it.name.string == state.name.string } > 1) error(
                "Duplicate state name '${state.name.string}'"
            )
        }
    }

    operator fun get(descriptor: StateDescriptor?): State = when (descriptor) {
        null -> initial
        else -> states.find { it.name.string == descriptor.name } ?: error(
            "Can't find state named '${descriptor.name}'"
        )
    }
}
