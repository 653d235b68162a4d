/*
 * Holds string keys for storing a state's name, parameters and data.
 */
package me.cyvatec.ksm.state

object StateRestore {
    const val STATE_NAME = "me.cyvatec.ksm.state.STATE_NAME"
    const val STATE_PARAMETERS = "me.cyvatec.ksm.state.STATE_PARAMETERS"
    const val STATE_DATA = "me.cyvatec.ksm.state.STATE_DATA"
}
