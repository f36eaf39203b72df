/*
 * Ignores its argument and always returns null for every item.
 */
package com.galtara.vanta.home.cover

// Default content type for list items: none.
object NotificationsPanelDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
