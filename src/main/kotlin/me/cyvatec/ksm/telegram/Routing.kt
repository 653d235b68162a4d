/*
 * Adds a routing block to the builder that edits the state list kept as a context subject and
 * stores the edited list back.
 */
package me.cyvatec.ksm.telegram

import me.cyvatec.ksm.telegram.plugin.TelegramFSMBase
import me.cyvatec.ksm.telegram.routing.StateRouting
import me.cyvatec.ksm.telegram.routing.toStateList
import me.cyvatec.ksm.telegram.state.name
import me.cyvatec.pipeline.subject.setSubject
import me.cyvatec.pipeline.subject.subject

public inline fun TelegramFSM.Builder.routing(block: StateRouting.() -> Unit) {
    // Starts from any stored list's initial name and states, so a later routing call builds on
    // earlier ones; otherwise it starts empty.
    val storage = context.subject[TelegramFSMBase.Subject.StateList]
        ?.let { list ->
            StateRouting(list.initial.name, list.states.toMutableList())
        } ?: StateRouting()
    block(storage)

    val list = storage.toStateList()
    context.setSubject(TelegramFSMBase.Subject.StateList, list)
}
