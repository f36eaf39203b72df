/*
 * Turns a per-item key function into a per-index one by calling it on items[i].
 */
package com.galtara.vanta.home.cover

class NotificationsPanelKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(i: Int) = key.invoke(items[i])
}
