package me.cyvatec.ksm.telegram.routing

import me.cyvatec.ksm.router.StateList
import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.telegram.state.name
import me.cyvatec.pipeline.annotation.PipelineDsl

/**
 * The states of a Telegram FSM and the name of the one a new chat starts in.
 */
@PipelineDsl
class StateRouting(
    var initial: StateName? = null,
    val states: MutableList<State> = mutableListOf(),
)

/**
 * Matches by name string and takes the first match, although StateList then fails on duplicate
 * names.
 */
fun StateRouting.toStateList(): StateList = StateList(
    states.find { it.name.string == initial?.string } ?: error("Can't find initial state named '${initial?.string}'"),
    states,
)
