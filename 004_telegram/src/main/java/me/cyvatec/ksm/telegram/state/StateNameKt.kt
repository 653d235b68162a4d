@file:JvmName("StateNameKt")

package me.cyvatec.ksm.telegram.state

import me.cyvatec.ksm.telegram.state.base.UpdateStateBase
import me.cyvatec.pipeline.context.require

/**
 * Fails through require when the state's context holds no name.
 */
val UpdateState.name: StateName
    get() = context.require(UpdateStateBase.name)
