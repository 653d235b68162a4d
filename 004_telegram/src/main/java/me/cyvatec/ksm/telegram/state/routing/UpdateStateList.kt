package me.cyvatec.ksm.telegram.state.routing

import me.cyvatec.ksm.telegram.state.UpdateState
import me.cyvatec.ksm.telegram.state.name

data class UpdateStateList(val initial: UpdateState, val states: List<UpdateState>) {
    init {
        // Names must be unique across states, so any duplicate fails construction; initial is not
        // part of this check.
        states.forEach { state ->
            if (states.count { it.name.string == state.name.string } > 1) error(
                "Duplicate state name '${state.name.string}'"
            )
        }
    }

    /**
     * A null descriptor selects initial without searching states; otherwise the name must match
     * exactly or this throws, so unknown names fail loudly.
     */
    operator fun get(descriptor: StateDescriptor?): UpdateState = when (descriptor) {
        null -> initial
        else -> states.find { it.name.string == descriptor.name } ?: error(
            "Can't find state named '${descriptor.name}'"
        )
    }
}
