package com.galtara.vanta.home

import android.os.UserHandle

/** An app together with its notification count. */
data class NotifApp(val pkg: String, val user: UserHandle, val count: Int)
