/*
 * Turns a per-item content type function into a per-index one through items[i] lookup.
 */
package com.galtara.vanta.home.cover

class ControlsPanelContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType.invoke(items[i])
}
