/*
 * One card of the zo feed: a title, a body and an optional link.
 */
package com.galtara.vanta.home

data class ZoCard(val title: String, val body: String, val url: String?)
