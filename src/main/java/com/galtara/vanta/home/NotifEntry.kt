package com.galtara.vanta.home

import android.app.PendingIntent
import android.os.UserHandle

/** A single notification entry. */
data class NotifEntry(
	val key: String,
	val pkg: String,
	val user: UserHandle,
	val title: String,
	val text: String,
	val time: Long,
	val clearable: Boolean,
	val intent: PendingIntent?,
)
