/*
 * Models a home row as a text header or an app entry.
 */
package com.galtara.vanta.home

/** A home cell: either a section header or an app. */
sealed interface Cell {
    /**
     * Both variants must supply it.
     */
    val key: String
    data class Header(val text: String, override val key: String) : Cell
    data class App(val e: AppEntry, override val key: String) : Cell
}
