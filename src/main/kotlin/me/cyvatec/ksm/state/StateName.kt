/*
 * Wraps a state name string; because it is a plain class, instances compare by identity, not by
 * content.
 */
package me.cyvatec.ksm.state

class StateName(val string: kotlin.String)
