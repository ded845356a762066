// Stand-in for MiSound's VolumeUIService, which holds the per-app volume controller (the host app can't be had here).
package com.miui.misound.playervolume

class VolumeUIService {
    @JvmField var b: a? = null
}
