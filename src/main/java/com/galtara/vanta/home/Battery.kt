/*
 * Holds a battery reading as a level and a charging flag.
 */
package com.galtara.vanta.home

data class Battery(val level: Int, val charging: Boolean)
