// Stand-in for the MIUI volume plugin's VolumeShowHideAnimatorKt (SystemUI can't be had here):
// the delay of each ringer button's show animation.
package com.android.systemui.miui.volume;

public final class VolumeShowHideAnimatorKt {
    public static final class RingerButtonArgs {
        private long delayX;

        public long getDelayX() {
            return delayX;
        }

        public void setDelayX(long delayX) {
            this.delayX = delayX;
        }
    }

    // Later buttons start later, 50 ms apart.
    public static RingerButtonArgs createRingerButtonArgs(boolean show, int index, float x) {
        RingerButtonArgs args = new RingerButtonArgs();
        args.setDelayX(show ? index * 50L : 0L);
        return args;
    }
}
