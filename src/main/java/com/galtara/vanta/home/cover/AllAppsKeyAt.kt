/*
 * Turns a per-item key function into a per-index one by calling it on items[i].
 */
package com.galtara.vanta.home.cover

class AllAppsKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside the list throws rather than yielding a key.
     */
    override fun invoke(i: Int) = key.invoke(items[i])
}
