/*
 * Checks that StateDescriptor.encode followed by decode gives back an equal descriptor, including
 * one whose last field is StateData.Null.
 */
package me.cyvatec.ksm.router

import me.cyvatec.ksm.state.StateData
import me.cyvatec.ksm.state.stateDataOf
import kotlin.test.Test
import kotlin.test.assertEquals

class StateDescriptorTest {
    @Test
    fun `a descriptor survives encode and decode, null data included`() {
        val descriptor = StateDescriptor("a", stateDataOf("k" to stateDataOf("v")), StateData.Null)
        assertEquals(descriptor, StateDescriptor.decode(StateDescriptor.encode(descriptor)))
    }
}
