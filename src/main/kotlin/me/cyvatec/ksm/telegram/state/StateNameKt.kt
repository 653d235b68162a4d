/*
 * Exposes each state's name, read from its pipeline context under the StateBase name config key.
 */
@file:JvmName("StateNameKt")

package me.cyvatec.ksm.telegram.state

import me.cyvatec.ksm.state.State
import me.cyvatec.ksm.state.StateName
import me.cyvatec.ksm.state.plugin.StateBase
import me.cyvatec.pipeline.context.require

val State.name: StateName
    get() = context.require(StateBase.Config.Name)
