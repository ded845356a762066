package io.github.talnovo.mivolumeenhanced.hook.headset

/** A headset's listening mode. The order is the wire format: the ordinal goes to the headset service. */
enum class AncMode { OFF, NOISE_CANCELLING, TRANSPARENCY }

/** What the volume panel shows: whether a controllable headset is there, its mode, and whether the cycle includes OFF. */
data class AncState(val available: Boolean, val mode: AncMode, val cycleIncludesOff: Boolean)
