/*
 * Turns a per-item content type function into a per-index one via items[i].
 */
package com.galtara.vanta.home.cover

class AppsPanelContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType.invoke(items[i])
}
