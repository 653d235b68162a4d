package me.cyvatec.ksm.telegram.state

import kotlin.reflect.KProperty

/**
 * Two names are equal exactly when their strings are equal, since this is a data class.
 */
data class StateName(val string: String) {
    companion object {
        // Lets `val foo by StateName` create a state name taken from the property name
        operator fun provideDelegate(
            thisRef: Any?, property: KProperty<*>
        ) = lazy { StateName(property.name) }
    }
}
