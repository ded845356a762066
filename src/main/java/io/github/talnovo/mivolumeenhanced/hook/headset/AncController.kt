/*
 * Runs listening-mode (noise control) switching for whichever connected Bluetooth headset can be
 * matched to a vendor backend, and pushes the resulting AncState to subscribers. The MIUI headset
 * service is bound on demand. Once bound, resolve() picks a device and classify() chooses
 * MiuiHeadset, AirPods, Sony, Huawei or Oppo as the active backend. Reads, switches and
 * disconnects run on a private worker thread, while listener callbacks and toasts are posted to
 * the main thread. Bluetooth broadcasts bump an epoch that discards any cached classification, and
 * OPPO state broadcasts fill a small report cache that classification also consults.
 */
package io.github.talnovo.mivolumeenhanced.hook.headset

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.SystemClock
import android.widget.Toast
import io.github.talnovo.mivolumeenhanced.hook.core.Diagnostics
import io.github.talnovo.mivolumeenhanced.hook.core.HookLog
import io.github.talnovo.mivolumeenhanced.hook.core.HookOptions
import io.github.talnovo.mivolumeenhanced.hook.core.MethodRef
import io.github.talnovo.mivolumeenhanced.hook.core.localized
import io.github.talnovo.mivolumeenhanced.hook.systemui.ModeIsland
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** App-wide listening-mode coordinator for the connected headset. */
internal class AncController private constructor(private val context: Context) {
    /**
     * Serial thread for resolve, classify, backend calls and every oppoReports access, so those
     * need no locking of their own.
     */
    private val worker: Handler
    private val main = Handler(context.mainLooper)
    /**
     * The lambda reads the field on each call, so MiuiHeadset always sees the binder that is
     * current at that moment, or null.
     */
    private val miui = MiuiHeadset { service }
    private val airPods = AirPods(context)
    private val sony = Sony(context)
    private val oppo = Oppo(context)
    private val listeners = CopyOnWriteArrayList<(AncState) -> Unit>()

    /**
     * Set only by accept(), so it is whichever backend the most recent successful classification
     * picked.
     */
    @Volatile private var backend: Backend = miui
    @Volatile private var device: BluetoothDevice? = null
    @Volatile private var confirmed: String? = null // Address whose classification holds for the current epoch.
    @Volatile private var mode = AncMode.OFF
    @Volatile private var service: IBinder? = null
    @Volatile private var binding = false
    private var epoch = 0 // Bumped by Bluetooth broadcasts: a probe that raced one is never remembered.
    /**
     * elapsedRealtime stamps of the last OPPO status request and the last OPPO-triggered rescan,
     * each used for a 1.5 s throttle.
     */
    private var oppoProbeAt = 0L
    private var oppoRescanAt = 0L
    /**
     * Keyed by the uppercased address, or by the empty key when the broadcast carried none; the
     * value is the mode and its arrival time. Insertion order drives eviction.
     */
    private val oppoReports = LinkedHashMap<String, Pair<AncMode, Long>>()

    /**
     * One shared instance, so removeCallbacks can drop pending copies. A null read keeps the last
     * mode, and a null device makes publish force OFF.
     */
    private val refreshTask = Runnable {
        val d = resolve()
        val m = d?.let { backend.read(it) } ?: mode
        publish(d, m)
    }

    /**
     * Platform ServiceConnection callbacks arrive on the main thread, so refresh() and publish()
     * here hand their work to the worker or to main posts.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            binding = false
            service = binder
            refresh()
        }

        // The epoch bump makes any probe still in flight unable to confirm a device once the
        // service is gone.
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            binding = false
            invalidate()
            publish(null, AncMode.OFF)
        }

        override fun onBindingDied(name: ComponentName) {
            onServiceDisconnected(name)
            // A dead binding brings no new connection: it is released before binding again.
            context.unbindService(this)
            ensureBound()
        }
    }

    init {
        // Started before the receiver and options listener are registered, because both post to
        // this handler.
        worker = HandlerThread("mve-anc").run {
            start()
            Handler(looper)
        }
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction("io.github.talnovo.mivolumeenhanced.action.OPPO_STATE")
        }
        // Every ACL or adapter change invalidates the confirmed device and triggers a fresh
        // resolve. Exported, so the OPPO action can come from another app.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val oppo = intent.action == "io.github.talnovo.mivolumeenhanced.action.OPPO_STATE"
                if (oppo) onOppoState(intent) else {
                    invalidate()
                    refresh()
                }
            }
        }, filter, Context.RECEIVER_EXPORTED)
        // Republish whenever the options change.
        HookOptions.INSTANCE.addListener {
            // Posted so that the read of device and mode is ordered after any worker task already
            // queued.
            worker.post { publish(device, mode) }
        }
    }

    /** Subscribes to state changes; the listener is called immediately and again after each publish. */
    fun addListener(listener: (AncState) -> Unit) {
        // The first call runs synchronously on the caller's thread, and later calls come from
        // publish on the main thread.
        listeners += listener
        listener(current())
        refresh()
    }

    fun removeListener(listener: (AncState) -> Unit) {
        listeners -= listener
    }

    fun current() = state()

    /** Switches the resolved headset to its next listening mode. */
    fun toggle() {
        // resolve() returns null while no binder is held, so a toggle made before the bind
        // finishes ends in the no-headset toast.
        ensureBound()
        worker.post {
            val d = resolve()
            if (d == null) {
                toast(context.localized("No compatible headset connected", "未找到已连接的兼容耳机"))
                publish(null, AncMode.OFF)
                return@post
            }
            // For example, a read of NOISE_CANCELLING on a backend without transparency gives OFF,
            // and an unreadable mode falls back to the last published one.
            val read = backend.read(d) ?: mode
            val target = next(read)
            Diagnostics.hit("anc_switch", "${backend.javaClass.simpleName}: $read to $target")
            if (!backend.change(d, target)) {
                toast(context.localized("Could not switch the listening mode", "降噪模式切换失败"))
                return@post
            }
            // Published optimistically. A refresh() during the next 900 ms removes the delayed
            // read-back and reads at once instead.
            publish(d, target)
            if (HookOptions.INSTANCE.current.island) ModeIsland.INSTANCE.show(context, target)
            // Read the mode back later to confirm the change.
            worker.postDelayed(refreshTask, 900)
        }
    }

    fun disconnect() {
        worker.post {
            // Reuses the tracked device while it still answers isConnected, which skips a
            // bonded-device scan.
            val d = device?.takeIf(::isConnected) ?: resolve()
            if (d == null) {
                toast(context.localized("No headset connected", "未找到已连接的耳机"))
                publish(null, AncMode.OFF)
                return@post
            }
            runCatching {
                val result = DISCONNECT.call(d)
                // Only false or a non-zero Int count as failure; null, true or zero pass. Two
                // read-backs follow because the link may take a while to drop.
                if (result == false || (result as? Int)?.let { it != 0 } == true) {
                    throw IllegalStateException("disconnect returned $result")
                }
                worker.postDelayed(refreshTask, 700)
                worker.postDelayed(refreshTask, 1600)
            }.onFailure { error ->
                HookLog.e("disconnect failed", error)
                toast(context.localized("Could not disconnect the headset", "断开连接失败"))
            }
        }
    }

    /**
     * Safe to call from any thread, because only handler posts and removals happen here.
     */
    fun refresh() {
        ensureBound()
        // Coalesce bursts of refresh requests.
        worker.removeCallbacks(refreshTask)
        worker.post(refreshTask)
    }

    /**
     * Shares the lock with remember(), so a probe that began before this bump cannot store its
     * result.
     */
    private fun invalidate() {
        synchronized(this) {
            epoch++
            confirmed = null
        }
    }

    private fun resolve(): BluetoothDevice? {
        if (service == null) return null
        if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
            != PackageManager.PERMISSION_GRANTED) {
            HookLog.e("SystemUI lacks BLUETOOTH_CONNECT")
            return null
        }
        // The epoch is captured before probing; remember() compares against it after
        // classification, which can take a while.
        val probeEpoch = synchronized(this) { epoch }
        // The tracked device is only current if it still answers the service.
        (device?.takeIf(::isConnected))?.let { tracked ->
            if (tracked.address == confirmed) return tracked
            if (classify(tracked)) {
                remember(tracked, probeEpoch)
                return tracked
            }
        }
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return null
        // A disabled adapter or no connected audio profile ends the scan early with null.
        if (!adapter.hasAudioConnection()) return null
        // Takes the first bonded device that is connected and classifies. Because classify sets
        // backend as a side effect, a rejected candidate may still have sent an OPPO status
        // request.
        val picked = runCatching { adapter.bondedDevices }.getOrNull()
            ?.find { isConnected(it) && classify(it) }

        return picked?.also { remember(it, probeEpoch) }
    }

    /** Whether any audio profile is connected; an unreadable adapter counts as connected. */
    private fun BluetoothAdapter?.hasAudioConnection(): Boolean {
        if (this == null) return false
        return runCatching {
            isEnabled && AUDIO_PROFILES.any { getProfileConnectionState(it) != BluetoothProfile.STATE_DISCONNECTED }
        }.getOrDefault(true)
    }

    /**
     * Only an exact Boolean true counts; null or a failed reflective call means not connected.
     */
    private fun isConnected(device: BluetoothDevice) =
        IS_CONNECTED.call(device) == true

    /**
     * A null support answer rejects the device. Without declared ANC, a fresh OPPO report wins,
     * then AirPods when support is blank. A support string beginning with this device's address
     * routes to Sony, and after that the normalized name selects Huawei, Oppo, refusal, or finally
     * MIUI.
     */
    private fun classify(device: BluetoothDevice): Boolean {
        val support = miui.checkSupport(device) ?: return false
        val idName = normalizedName(context, device)
        if (!miui.declaresAnc(support)) {
            // No new status request is sent here, since a fresh report already exists.
            if (isOppoControlled(device)) return accept(oppo, device, false)
            return when {
                support.isBlank() && airPods.supportsNoiseControl(device)
                    -> accept(airPods, device)
                else -> {
                    // The device is rejected for now; a later OPPO broadcast with nothing tracked
                    // triggers a rescan that can accept it.
                    awaitOppoReport()
                    false
                }
            }
        }

        if (support.startsWith("${device.address},", ignoreCase = true)) {
            return if (sony.supportsNoiseControl(device)) accept(sony, device) else false
        }
        if (idName != null) {
            Huawei.routeFor(idName)?.let { return accept(Huawei(context, it), device) }
            if (idName.contains("oppo")) return accept(oppo, device)
            // Names known to lack ANC get no controls.
            if (Huawei.lacksAnc(idName)) return false
        }
        return accept(miui, device)
    }

    /**
     * Always returns true so callers can return its result directly. The chosen backend is read
     * later by remember(), next() and publish().
     */
    private fun accept(backend: Backend, device: BluetoothDevice, requestOppoReport: Boolean = true): Boolean {
        this.backend = backend
        if (backend is Oppo) {
            // Seeds mode from a cached report so the first publish can show it even when the
            // backend read returns null.
            oppoReportFor(device)?.let { mode = it.first }
            if (requestOppoReport) requestOppoStatus()
        }
        return true
    }

    /** Requests an OPPO state broadcast so that an OPPO headset can still be recognised. */
    private fun awaitOppoReport() = requestOppoStatus()

    private fun requestOppoStatus() {
        val now = SystemClock.elapsedRealtime()
        // Example: calls at 0, 1000 and 1600 ms after a request send only the first and the last.
        if (now - oppoProbeAt < 1500) return
        oppoProbeAt = now
        oppo.requestStatus()
    }

    /**
     * Two minutes, the same age at which onOppoState prunes entries.
     */
    private fun fresh(report: Pair<AncMode, Long>) = SystemClock.elapsedRealtime() - report.second <= 120_000

    /**
     * A report for this exact address takes priority over an address-less one.
     */
    private fun oppoReportFor(device: BluetoothDevice): Pair<AncMode, Long>? =
        (oppoReports[device.address.uppercase(Locale.ROOT)] ?: oppoReports[""])?.takeIf(::fresh)

    private fun isOppoControlled(device: BluetoothDevice): Boolean {
        oppoReports[device.address.uppercase(Locale.ROOT)]
            ?.takeIf(::fresh)?.let { return true }
        // An address-less report only claims devices whose normalized name contains "oppo".
        return oppoReports[""]
            ?.takeIf(::fresh)
            ?.let { normalizedName(context, device)?.contains("oppo") } == true
    }

    private fun remember(device: BluetoothDevice, probeEpoch: Int) {
        synchronized(this) {
            if (epoch == probeEpoch) {
                // Left null for an unstable backend, so the next resolve classifies again.
                confirmed = device.address.takeIf { backend.stable }
            }
        }
    }

    private fun ensureBound() {
        // The binding flag stops repeat bind requests while one is pending; the bindService call
        // itself is posted to the main thread.
        if (service != null || binding) return
        binding = true
        main.post {
            val started = runCatching {
                context.bindService(
                    Intent("miui.bluetooth.mible.BluetoothHeadsetService")
                        .setPackage("com.xiaomi.bluetooth"), connection,
                    Context.BIND_AUTO_CREATE,
                )
            }.onFailure { HookLog.e("bind headset service", it) }
                .getOrDefault(false)
            // The flag is cleared on failure so the next ensureBound tries again.
            if (!started) {
                binding = false
                publish(null, AncMode.OFF)
            }
        }
    }

    private fun onOppoState(intent: Intent) {
        // A missing status extra is read as 0, and a status with no known mode drops the
        // broadcast.
        val mode = Oppo.statusToMode(intent.getIntExtra("status", 0)) ?: return
        // Handled on the worker, which owns oppoReports.
        val address = intent.getStringExtra("address")
        worker.post {
            val key = address?.uppercase(Locale.ROOT).orEmpty()
            // Removing before putting moves the key to the end of the insertion order, so a
            // refreshed report is evicted last.
            oppoReports.remove(key)
            oppoReports[key] = Pair(mode, SystemClock.elapsedRealtime())
            val now = SystemClock.elapsedRealtime()
            oppoReports.entries.removeAll { now - it.value.second > 120_000 }
            // Keeps the four newest keys; with five, the first-inserted key is dropped.
            while (oppoReports.size > 4) oppoReports.remove(oppoReports.keys.first())
            val tracked = device
            if (tracked == null) {
                // No headset resolved yet: rescan, at most once every 1.5 s.
                if (now - oppoRescanAt > 1500) {
                    oppoRescanAt = now
                    refresh()
                }
            } else if (address.isNullOrBlank() || address.equals(tracked.address, ignoreCase = true)) {
                publish(tracked, mode)
            }
        }
    }

    /**
     * Called from the worker, and from the main thread on disconnect or bind failure. A null
     * device always publishes OFF.
     */
    private fun publish(device: BluetoothDevice?, mode: AncMode) {
        this.device = device
        this.mode = if (device == null) AncMode.OFF else mode
        val state = state()
        Diagnostics.record("anc",
            if (state.available) Diagnostics.State.OK else Diagnostics.State.WAITING,
            when {
                !HookOptions.INSTANCE.current.ancRow -> "turned off in settings"
                device == null -> "no compatible headset connected"
                else -> "${backend.javaClass.simpleName} mode=${state.mode}"
            })
        main.post { listeners.forEach { it(state) } }
    }

    private fun state() =
        AncState(device != null && HookOptions.INSTANCE.current.ancRow, mode, HookOptions.INSTANCE.current.cycleIncludesOff)

    /**
     * Example cycle with transparency and cycleIncludesOff false: OFF, then NOISE_CANCELLING, then
     * TRANSPARENCY, then NOISE_CANCELLING.
     */
    private fun next(mode: AncMode) = when (mode) {
        AncMode.NOISE_CANCELLING -> if (backend.supportsTransparency) AncMode.TRANSPARENCY else AncMode.OFF
        AncMode.TRANSPARENCY -> if (HookOptions.INSTANCE.current.cycleIncludesOff) AncMode.OFF
            else AncMode.NOISE_CANCELLING
        AncMode.OFF -> AncMode.NOISE_CANCELLING
    }

    private fun toast(message: String) = main.post {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @Volatile private var instance: AncController? = null
        private val AUDIO_PROFILES = intArrayOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET, BluetoothProfile.LE_AUDIO)
        private val IS_CONNECTED = MethodRef("isConnected")
        private val DISCONNECT = MethodRef("disconnect")

        /**
         * Double-checked creation. The application context, when present, keeps the singleton from
         * holding a shorter-lived context.
         */
        fun get(context: Context) = instance ?: synchronized(this) {
            instance ?: AncController(context.applicationContext ?: context).also { instance = it }
        }
    }
}
