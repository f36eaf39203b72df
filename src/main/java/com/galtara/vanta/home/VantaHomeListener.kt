/*
 * The launcher's notification listener. While connected it turns the active notifications into
 * the flows HomeState follows: entries (newest first, group summaries left out), per-app counts,
 * and capsules for ongoing calls, navigation, timers, recordings and progress; and it mirrors the
 * do-not-disturb filter. Dismiss and do-not-disturb requests go through the connected instance and
 * do nothing while none is connected.
 */
package com.galtara.vanta.home

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VantaHomeListener : NotificationListenerService() {

    override fun onListenerConnected() {
        instance = this
        _connected.value = true
        onInterruptionFilterChanged(currentInterruptionFilter)
        refresh()
    }

    override fun onListenerDisconnected() {
        if (instance === this) instance = null
        _connected.value = false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) = refresh()
    override fun onNotificationRemoved(sbn: StatusBarNotification?) = refresh()

    override fun onInterruptionFilterChanged(interruptionFilter: Int) {
        _dnd.value = interruptionFilter != INTERRUPTION_FILTER_ALL && interruptionFilter != INTERRUPTION_FILTER_UNKNOWN
    }

    private fun refresh() {
        val all = try { activeNotifications?.toList() } catch (_: SecurityException) { null } ?: emptyList()
        val shown = all.filter { it.notification.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
            .sortedByDescending { it.postTime }
        _entries.value = shown.map { sbn ->
            val x = sbn.notification.extras
            NotifEntry(
                key = sbn.key,
                pkg = sbn.packageName,
                user = sbn.user,
                title = x.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "",
                text = x.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "",
                time = sbn.postTime,
                clearable = sbn.isClearable,
                intent = sbn.notification.contentIntent,
            )
        }
        // Apps in the order of their newest notification.
        _active.value = shown.groupBy { it.packageName to it.user }
            .map { (app, list) -> NotifApp(app.first, app.second, list.size) }
        _capsules.value = shown.mapNotNull(::capsuleOf)
    }

    companion object {
        private var instance: VantaHomeListener? = null

        private val _active = MutableStateFlow<List<NotifApp>>(emptyList())
        private val _capsules = MutableStateFlow<List<Capsule>>(emptyList())
        private val _entries = MutableStateFlow<List<NotifEntry>>(emptyList())
        private val _dnd = MutableStateFlow(false)
        private val _connected = MutableStateFlow(false)

        val active: StateFlow<List<NotifApp>> = _active
        val capsules: StateFlow<List<Capsule>> = _capsules
        val entries: StateFlow<List<NotifEntry>> = _entries
        val dnd: StateFlow<Boolean> = _dnd
        val connected: StateFlow<Boolean> = _connected

        fun dismiss(key: String) { instance?.cancelNotification(key) }

        /** Priority-only while on; the new filter comes back through onInterruptionFilterChanged. */
        fun setDnd(on: Boolean) {
            instance?.requestInterruptionFilter(if (on) INTERRUPTION_FILTER_PRIORITY else INTERRUPTION_FILTER_ALL)
        }

        /**
         * The capsule kind of an ongoing notification, null for any other. The category decides
         * first; then a chronometer counting down is a timer and one counting up a recording, and
         * a progress bar makes a progress capsule.
         */
        internal fun capsuleKind(n: Notification): CapsuleKind? {
            if (n.flags and Notification.FLAG_ONGOING_EVENT == 0) return null
            val x = n.extras
            val chrono = x.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)
            return when {
                n.category == Notification.CATEGORY_CALL -> CapsuleKind.CALL
                n.category == Notification.CATEGORY_NAVIGATION -> CapsuleKind.NAVIGATION
                n.category == Notification.CATEGORY_STOPWATCH || n.category == Notification.CATEGORY_ALARM ||
                    chrono && x.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN) -> CapsuleKind.TIMER
                chrono -> CapsuleKind.RECORDING
                n.category == Notification.CATEGORY_PROGRESS || x.getInt(Notification.EXTRA_PROGRESS_MAX) > 0 -> CapsuleKind.PROGRESS
                else -> null
            }
        }

        private fun capsuleOf(sbn: StatusBarNotification): Capsule? {
            val n = sbn.notification
            val kind = capsuleKind(n) ?: return null
            val x = n.extras
            val max = x.getInt(Notification.EXTRA_PROGRESS_MAX)
            return Capsule(
                key = sbn.key,
                pkg = sbn.packageName,
                user = sbn.user,
                kind = kind,
                title = x.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "",
                text = x.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "",
                chronoBase = n.`when`.takeIf { x.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) },
                countDown = x.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN),
                progress = if (max > 0) x.getInt(Notification.EXTRA_PROGRESS) / max.toFloat() else null,
                intent = n.contentIntent,
            )
        }
    }
}
