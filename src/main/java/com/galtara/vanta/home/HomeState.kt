/*
 * Gathers clock, battery, alarm, ringer, torch, media, notification, app and config data into
 * Compose snapshot state, so the home UI recomposes whenever any of it changes. start() registers
 * the system callbacks and launches collectors of VantaHomeListener's flows. stop() undoes each
 * registration and cancels those collectors, and destroy() ends the coroutine scope for good.
 * Callbacks feed small readers such as readBattery and publishMedia, while app and config loads
 * read on Dispatchers.IO and publish on the main thread. resolveDock joins the app list, the dock
 * spec and prefs, so it reruns after either the apps or the config reload.
 */
package com.galtara.vanta.home

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.database.ContentObserver
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.BatteryManager
import android.os.Process
import android.os.SystemClock
import android.os.UserHandle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.asImageBitmap
import com.galtara.vanta.core.Aura
import com.galtara.vanta.core.VantaAuras
import com.galtara.vanta.core.VantaConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Observable state of the home launcher, fed by broadcasts and callbacks.
 */
class HomeState(private val ctx: Context) {

    /**
     * MainScope dispatches on the main thread, so every state write made from launched coroutines
     * happens there. Once destroy() cancels it, a later start() launches nothing.
     */
    private val scope = MainScope()

    /**
     * Backing store that setPref and pinToDock write to and that observe() watches for changes.
     */
    internal val config = VantaConfig(ctx)

    val apps = AppRepository(ctx)

    /** True when the device reports a hinge sensor or the foldable system property. */
    val foldable: Boolean = Hidden.sysProp("ro.vanta.foldable") == "true" ||
        ctx.packageManager.hasSystemFeature("android.hardware.sensor.hinge_angle")

    /**
     * Refreshed by the receiver's fallback branch, which handles the time tick, time change and
     * timezone change actions.
     */
    var now by mutableLongStateOf(System.currentTimeMillis()); private set
    /**
     * Placeholder until start() reads the sticky battery broadcast.
     */
    var battery by mutableStateOf(Battery(0, false)); private set
    var alarm by mutableStateOf<AlarmManager.AlarmClockInfo?>(null); private set
    var media by mutableStateOf<MediaInfo?>(null); private set
    /**
     * Written by the collectors that start() launches on VantaHomeListener's flows.
     */
    var notifApps by mutableStateOf<List<NotifApp>>(emptyList()); internal set
    var capsules by mutableStateOf<List<Capsule>>(emptyList()); internal set
    var aura by mutableStateOf<Aura>(VantaAuras.default); private set
    /**
     * The appearance fields here are replaced together from readLook on every loadConfig pass.
     */
    var solidGlass by mutableStateOf(false); private set
    var glassFrost by mutableStateOf(1f); private set
    var iconShape by mutableStateOf("squircle"); private set
    var wallDepth by mutableStateOf("parallax"); private set

    /** Cards from the configured zo feed; empty when none is set. */
    var zoCards by mutableStateOf<List<ZoCard>>(emptyList()); private set

    /** All launcher apps. */
    var appList by mutableStateOf<List<AppEntry>>(emptyList()); private set

    /** Dock slots (null = empty), resolved against appList. */
    var dock by mutableStateOf<List<AppEntry?>>(List(DOCK_SLOTS) { null }); private set

    /** Settings, reloaded with the config. */
    var prefs by mutableStateOf(HomePrefs()); private set

    // ─── Notification shade data (fed by VantaHomeListener) ───────────
    var notifs by mutableStateOf<List<NotifEntry>>(emptyList()); internal set
    /**
     * Mirrors the listener's dnd flow. toggleDnd only sends the request, and the new value arrives
     * through that flow.
     */
    var dnd by mutableStateOf(false); internal set
    /**
     * Set only by torchCallback, so it follows torch changes made outside this class as well.
     */
    var torch by mutableStateOf(false); private set

    val hasTorch get() = torchId != null

    /**
     * Stays at normal until readRinger runs in start(), and falls back to normal when there is no
     * AudioManager.
     */
    private val ringerState = mutableIntStateOf(AudioManager.RINGER_MODE_NORMAL)
    /** 0=silent 1=vibrate 2=normal. */
    var ringer: Int
        get() = ringerState.intValue
        private set(v) { ringerState.intValue = v }

    /**
     * Both notification access and media session queries are made on behalf of this listener
     * component.
     */
    private val listenerComponent = ComponentName(ctx, VantaHomeListener::class.java)
    private val msm = ctx.getSystemService(MediaSessionManager::class.java)
    private val cameras = ctx.getSystemService(CameraManager::class.java)
    private val audio = ctx.getSystemService(AudioManager::class.java)
    /**
     * Computed once at construction as the first camera that reports a flash unit. Any exception
     * while querying cameras yields null, which turns hasTorch and toggleTorch off.
     */
    private val torchId: String? = run {
        val cm = cameras ?: return@run null
        try {
            cm.cameraIdList.firstOrNull {
                cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            }
        } catch (_: Exception) {
            null
        }
    }
    /**
     * The system reports torch changes for every camera, so only reports for torchId are kept.
     */
    private val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
            if (cameraId == torchId) torch = enabled
        }
    }
    /**
     * These flags keep a repeated start() from registering twice and let stop() skip callbacks
     * that were never registered.
     */
    private var torchRegistered = false
    private var sessionsRegistered = false
    private var configObserver: ContentObserver? = null
    /**
     * The session whose mediaCallback is currently registered. pickController compares tokens
     * against it.
     */
    private var controller: MediaController? = null

    // Collector jobs started by start(), cancelled in stop().
    private val jobs = mutableListOf<Job>()

    /**
     * A comma-separated list of flattened component names, one per dock slot, where an empty entry
     * means an empty slot. When it is blank, resolveDock falls back to the locally saved dock and
     * then to the defaults.
     */
    private var dockSpec = ""
    private var zoUrl = ""
    /**
     * Uses elapsedRealtime and is set only after a fetch returns cards. The first fetch never
     * depends on it, because zoUrl starts empty and so differs from any configured URL.
     */
    private var zoFetchedAt = 0L

    /**
     * Any action not matched explicitly is one of the three time actions in start()'s filter and
     * only refreshes now.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            when (i.action) {
                Intent.ACTION_BATTERY_CHANGED -> readBattery(i)
                AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED -> readAlarm()
                AudioManager.RINGER_MODE_CHANGED_ACTION -> readRinger()
                else -> now = System.currentTimeMillis()
            }
        }
    }

    /**
     * Fires when sessions start or stop, and re-chooses which controller to follow.
     */
    private val sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener { pickController(it) }
    /**
     * Playback and metadata changes republish from the same controller. A destroyed session
     * triggers a fresh query so another active session can take over.
     */
    private val mediaCallback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) = publishMedia()
        override fun onMetadataChanged(metadata: MediaMetadata?) = publishMedia()
        override fun onSessionDestroyed() = refreshMedia()
    }
    /**
     * Every package event reloads the whole app list rather than patching it.
     */
    private val appsCallback = object : LauncherApps.Callback() {
        override fun onPackageRemoved(p: String?, u: UserHandle?) = reloadApps()
        override fun onPackageAdded(p: String?, u: UserHandle?) = reloadApps()
        override fun onPackageChanged(p: String?, u: UserHandle?) = reloadApps()
        override fun onPackagesAvailable(p: Array<out String>?, u: UserHandle?, r: Boolean) = reloadApps()
        override fun onPackagesUnavailable(p: Array<out String>?, u: UserHandle?, r: Boolean) = reloadApps()
    }

    /**
     * The order matters. Readers run right after registration, so state is current before the
     * first event arrives. ensureListener runs before the session calls because those depend on
     * the listener component.
     */
    fun start() {
        now = System.currentTimeMillis()
        // The sticky battery broadcast is returned by the registration and read right away.
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED)
            addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
        }
        ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)?.let(::readBattery)
        readAlarm()
        readRinger()
        // Torch registration failures are swallowed and leave torchRegistered false, so stop()
        // will not try to unregister.
        if (torchId != null && !torchRegistered) {
            try {
                cameras?.registerTorchCallback(torchCallback, null)
                torchRegistered = true
            } catch (_: Exception) {}
        }
        ensureListener()
        // Either call may fail silently with a SecurityException until listener access exists. The
        // connected collector below retries both.
        registerSessions()
        refreshMedia()
        apps.register(appsCallback)
        // A config change forces a zo fetch even inside the refresh interval.
        configObserver = config.observe { loadConfig(force = true) }

        jobs += scope.launch { VantaHomeListener.active.collect { notifApps = it } }
        jobs += scope.launch { VantaHomeListener.capsules.collect { capsules = it } }
        jobs += scope.launch { VantaHomeListener.entries.collect { notifs = it } }
        jobs += scope.launch { VantaHomeListener.dnd.collect { dnd = it } }
        // Media session access depends on the listener being connected.
        jobs += scope.launch {
            VantaHomeListener.connected.collect { connected ->
                if (connected) {
                    registerSessions()
                    refreshMedia()
                }
            }
        }

        // Both calls end in resolveDock. That call returns early while appList is still empty, so
        // whichever of the two finishes last produces the dock.
        reloadApps()
        loadConfig(force = false)
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example on a second stop() or a stop() without start(). That exception is ignored.
     */
    fun stop() {
        try {
            ctx.unregisterReceiver(receiver)
        } catch (_: IllegalArgumentException) {
        }
        // Each guarded: a null cameras/msm must not skip the rest.
        if (sessionsRegistered) {
            msm?.removeOnActiveSessionsChangedListener(sessionsListener)
            sessionsRegistered = false
        }
        controller?.unregisterCallback(mediaCallback)
        // Clearing the controller makes the next pickController see a token change and register
        // mediaCallback again.
        controller = null
        apps.unregister(appsCallback)
        if (torchRegistered) {
            cameras?.unregisterTorchCallback(torchCallback)
            torchRegistered = false
        }
        configObserver?.let { ctx.contentResolver.unregisterContentObserver(it) }
        configObserver = null

        // Only the collectors are cancelled. The scope stays alive so start() can be called again.
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    fun destroy() {
        scope.cancel()
    }

    // ─── Actions ─────────

    /** Incremented on each Home press; observers react to the change. */
    var homeSignal by mutableIntStateOf(0); private set

    fun goHome() { homeSignal++ }

    /** Incremented after each successful launch. */
    var launchesVersion by mutableIntStateOf(0); private set

    fun launch(e: AppEntry) {
        // The counter only moves when apps.launch reports success.
        if (apps.launch(e)) launchesVersion++
    }

    fun openCapsule(c: Capsule) {
        // Only an exception from send() triggers the fallback. A capsule with a null intent opens
        // nothing.
        runCatching { c.intent?.send() }.onFailure {
            ctx.packageManager.getLaunchIntentForPackage(c.pkg)?.let {
                ctx.startSafely(it)
            }
        }
    }

    /**
     * Relies on the cached playing flag, which also counts buffering as playing. The new state
     * returns through mediaCallback.
     */
    fun togglePlay() {
        val m = media ?: return
        if (m.playing) m.controller.transportControls.pause() else m.controller.transportControls.play()
    }

    fun next() { media?.controller?.transportControls?.skipToNext() }
    fun previous() { media?.controller?.transportControls?.skipToPrevious() }
    /**
     * Negative positions are clamped to 0 before seeking.
     */
    fun seekTo(ms: Long) { media?.controller?.transportControls?.seekTo(ms.coerceAtLeast(0)) }

    /** Sends the notification's intent; if sending fails, opens the app's launch intent. */
    fun openNotification(n: NotifEntry) {
        runCatching { n.intent?.send() }.onFailure {
            ctx.packageManager.getLaunchIntentForPackage(n.pkg)?.let(ctx::startSafely)
        }
    }

    fun dismissNotification(n: NotifEntry) {
        // Non-clearable notifications are ignored.
        if (n.clearable) VantaHomeListener.dismiss(n.key)
    }

    /** Returns false when there is no torch or switching it fails; the state follows via the torch callback. */
    fun toggleTorch(): Boolean {
        // The target is the opposite of the cached torch flag. Returning true only means the
        // request was accepted.
        val id = torchId ?: return false
        return try {
            cameras?.setTorchMode(id, !torch); true
        } catch (_: Exception) {
            false
        }
    }

    fun toggleDnd() {
        VantaHomeListener.setDnd(!dnd)
    }

    fun cycleRinger() {
        val am = audio ?: return
        // The ringer cycles normal, then vibrate, then silent, then back to normal. For example, a
        // ringer value of 1 (vibrate) targets silent.
        val target = when (ringer) {
            AudioManager.RINGER_MODE_NORMAL -> AudioManager.RINGER_MODE_VIBRATE
            AudioManager.RINGER_MODE_VIBRATE -> AudioManager.RINGER_MODE_SILENT
            else -> AudioManager.RINGER_MODE_NORMAL
        }
        try {
            am.setRingerMode(target)
        } catch (_: SecurityException) {
            // If switching to silent is refused, the ringer jumps to normal so the cycle still
            // advances. readRinger then records whatever mode actually took effect.
            if (target == AudioManager.RINGER_MODE_SILENT) am.setRingerMode(AudioManager.RINGER_MODE_NORMAL)
        }
        readRinger()
    }

    fun openMedia() {
        val c = media?.controller ?: return
        try {
            // A null sessionActivity opens nothing. Only a failing send() falls back to the first
            // launcher activity of the session's package for the current user.
            c.sessionActivity?.send()
        } catch (_: Exception) {
            val info = apps.launcher.getActivityList(c.packageName, Process.myUserHandle()).firstOrNull()
            if (info != null) apps.launcher.startMainActivity(info.componentName, info.user, null, null)
        }
    }

    // ─── Setters ─────────

    fun setPref(key: String, value: String) {
        // The write happens on IO before the reload starts, so loadConfig reads the new value.
        scope.launch {
            withContext(Dispatchers.IO) { config.put(key, value) }
            loadConfig(force = false)
        }
    }

    // ─── Derived arrays for cards ───────────────────────────────────────────

    /** Cover apps: user-chosen, else dock apps followed by the most launched ones. */
    var coverApps by mutableStateOf<List<AppEntry>>(emptyList()); private set

    /**
     * This works on the list currently shown, which may be the derived default. The first toggle
     * therefore saves an explicit list. For example, removing one of 8 default apps stores the
     * other 7.
     */
    fun toggleCoverApp(e: AppEntry) {
        val cur = coverApps.map { it.component.flattenToString() }
        val key = e.component.flattenToString()
        val next = if (key in cur) cur - key else cur + key
        setPref("cover.apps", next.joinToString(","))
    }

    fun pinToDock(e: AppEntry, slot: Int) {
        // Empty slots become empty strings so every position is kept. A slot past the end is
        // padded. For example, 4 slots and slot 5 give six entries with index 4 left empty.
        val specs = dock.map { it?.component?.flattenToString() ?: "" }.toMutableList()
        while (specs.size <= slot) specs += ""
        specs[slot] = e.component.flattenToString()
        val spec = specs.joinToString(",")
        // The dock spec and the local copy update right away and the dock resolves synchronously.
        // The config write runs later on IO, and its failure is ignored.
        dockSpec = spec
        apps.saveLocalDock(spec)
        resolveDock()
        scope.launch(Dispatchers.IO) { runCatching { config.put("home.dock", spec) } }
    }

    // ─── Internals ──────────────────────────────────────────────────────────

    private fun readBattery(i: Intent) {
        val level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // The scale is clamped to at least 1 to avoid dividing by zero. A missing level shows as
        // 0%. For example, level 45 with scale 50 gives 45 * 100 / 50 = 90.
        val scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100).coerceAtLeast(1)
        val status = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        battery = Battery(
            level = if (level < 0) 0 else level * 100 / scale,
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL,
        )
    }

    private fun readAlarm() {
        val am = ctx.getSystemService(AlarmManager::class.java)
        // The value is null when no alarm clock is set.
        alarm = am?.nextAlarmClock
    }

    private fun readRinger() {
        ringer = audio?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
    }

    private fun ensureListener() {
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        // Hidden.grantNotificationListener is called only when access has not already been
        // granted.
        if (!nm.isNotificationListenerAccessGranted(listenerComponent)) {
            Hidden.grantNotificationListener(nm, listenerComponent)
        }
    }

    internal fun registerSessions() {
        if (sessionsRegistered) return
        val m = msm ?: return
        try {
            // A SecurityException leaves sessionsRegistered false, so a later call can retry.
            m.addOnActiveSessionsChangedListener(sessionsListener, listenerComponent)
            sessionsRegistered = true
        } catch (_: SecurityException) {
        }
    }

    internal fun refreshMedia() {
        // A refused query passes null, which drops the controller and clears media.
        pickController(try { msm?.getActiveSessions(listenerComponent) } catch (_: SecurityException) { null })
    }

    private fun pickController(sessions: List<MediaController>?) {
        // A playing session is preferred, otherwise the first listed one is used. For example, a
        // paused session A and a playing session B give B.
        val chosen = sessions?.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: sessions?.firstOrNull()
        // Callbacks move only when the session token changes, so the same session is never
        // registered twice. publishMedia runs either way.
        if (chosen?.sessionToken != controller?.sessionToken) {
            controller?.unregisterCallback(mediaCallback)
            controller = chosen
            chosen?.registerCallback(mediaCallback)
        }
        publishMedia()
    }

    private fun publishMedia() {
        // Media is cleared when there is no controller, no metadata, or a blank title.
        val c = controller ?: run { media = null; return }
        val md = c.metadata ?: run { media = null; return }
        val title = md.getString(MediaMetadata.METADATA_KEY_TITLE)
            ?: md.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE) ?: ""
        if (title.isBlank()) {
            media = null
            return
        }
        val artist = md.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: md.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST)
            ?: md.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE) ?: ""
        val art = md.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: md.getBitmap(MediaMetadata.METADATA_KEY_ART)
            ?: md.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)
        // The position is stored with its update time and speed, so the current position can be
        // extrapolated between updates.
        val posState = c.playbackState
        val state = posState?.state
        // Reuse the previous art while the same track on the same controller is shown,
        // so the bitmap is not converted again on every playback update.
        val prev = media?.takeIf { it.controller == c && it.title == title }
        media = MediaInfo(
            title = title,
            artist = artist,
            art = prev?.art ?: art?.asImageBitmap(),
            playing = state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_BUFFERING,
            controller = c,
            position = posState?.position ?: PlaybackState.PLAYBACK_POSITION_UNKNOWN,
            positionAt = posState?.lastPositionUpdateTime ?: SystemClock.elapsedRealtime(),
            speed = posState?.playbackSpeed?.takeIf { it > 0f } ?: 1f,
            duration = md.getLong(MediaMetadata.METADATA_KEY_DURATION).takeIf { it > 0 }
                ?: PlaybackState.PLAYBACK_POSITION_UNKNOWN,
        )
    }

    private fun reloadApps() {
        scope.launch {
            // The list is read on IO and then assigned on the main thread before the dock is
            // resolved against it.
            appList = withContext(Dispatchers.IO) { loadApps() }
            resolveDock()
        }
    }

    /**
     * Each read runs on IO and the state is assigned on the main thread. force bypasses the
     * refresh interval only; it does not affect the look or prefs.
     */
    fun loadConfig(force: Boolean) {
        scope.launch {
            val look = withContext(Dispatchers.IO) { readLook() }
            val p = withContext(Dispatchers.IO) { readPrefs() }
            prefs = p
            aura = look.aura
            solidGlass = look.solid
            glassFrost = look.frost
            iconShape = look.iconShape
            wallDepth = look.wallDepth

            val (spec, url) = withContext(Dispatchers.IO) { readDockAndZoUrl() }
            dockSpec = spec
            resolveDock()
            if (url.isEmpty()) {
                zoCards = emptyList()
                zoUrl = ""
            } else if (url != zoUrl || force || SystemClock.elapsedRealtime() - zoFetchedAt > ZO_REFRESH_MS) {
                zoUrl = url
                // A null result keeps the old cards and timestamp, so the next loadConfig tries
                // again.
                fetchZoCards(url)?.let {
                    zoCards = it
                    zoFetchedAt = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    // Resolves the dock spec (config, else the locally saved one, else defaults) and the
    // cover apps against the loaded app list; without chosen cover apps, the dock apps
    // come first, followed by the most launched ones.
    private fun resolveDock() {
        // An entry for the main user is preferred over a profile entry with the same component.
        fun find(e: List<AppEntry>, c: ComponentName?) =
            c?.let { e.firstOrNull { a -> a.component == it && a.isMainUser } ?: e.firstOrNull { a -> a.component == it } }
        val entries = appList
        if (entries.isEmpty()) return
        val spec = dockSpec.ifBlank { apps.localDock() }
        // A malformed entry unflattens to null and leaves its slot empty.
        val comps = if (spec.isNotBlank()) spec.split(',').map { ComponentName.unflattenFromString(it.trim()) }
        else apps.defaultDock(entries)
        // The dock length follows prefs.dockSlots. Extra spec entries are dropped and missing ones
        // become null.
        dock = List(prefs.dockSlots) { i -> find(entries, comps.getOrNull(i)) }

        val cover = prefs.coverApps.split(',').filter(String::isNotBlank)
            .mapNotNull { find(entries, ComponentName.unflattenFromString(it.trim())) }
        coverApps = cover.ifEmpty {
            // For example, dock A and B with usage order C, A, D gives A, B, C, D. Duplicates are
            // removed by key, and the list is capped at COVER_APPS_DEFAULT.
            val usage = entries.sortedByDescending { apps.launches(it) }
            (dock.filterNotNull() + usage).distinctBy { it.key }.take(COVER_APPS_DEFAULT)
        }
    }

    private suspend fun fetchZoCards(url: String): List<ZoCard>? =
        withContext(Dispatchers.IO) { com.galtara.vanta.home.fetchZoCards(url) }

    companion object {
        /**
         * Sizes only the initial empty dock. Once resolved, the dock uses prefs.dockSlots.
         */
        const val DOCK_SLOTS = 4
        const val COVER_APPS_DEFAULT = 8
        internal const val MAX_ZO_CARDS = 6

        /** Minimum interval between zo card refreshes. */
        private const val ZO_REFRESH_MS = 300_000L
    }
}
