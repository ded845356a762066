/*
 * Tracks whether an app is currently playing media. listen reads the active playback
 * configurations once, then registers a callback on the main looper that re-checks them and runs
 * onChange only when the answer changes. A configuration counts when it is started media from an
 * application uid that is not the wallpaper package. Player state and client uid are read through
 * MethodRef. Results of the wallpaper check are cached per uid under a lock, because the check can
 * run from the callback and from the first read.
 */
package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.SparseBooleanArray;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.MethodRef;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class PlaybackWatcher {
   public static final PlaybackWatcher INSTANCE = new PlaybackWatcher();
   private static final MethodRef CLIENT_UID = new MethodRef("getClientUid");
   private static final MethodRef PLAYER_STATE = new MethodRef("getPlayerState");
   /**
    * Maps each uid to whether it belongs to the wallpaper package. A uid is resolved once and then
    * served from here.
    */
   private static final SparseBooleanArray wallpaperUids = new SparseBooleanArray();
   /**
    * This is written by listen and by the main-thread callback, and read from other threads, so it
    * is volatile.
    */
   static volatile boolean playing;
   private static volatile boolean listening;

   private PlaybackWatcher() {
   }

   public final boolean getPlaying() {
      return playing;
   }

   public final void listen(Context context, Function0<?> onChange) {
      // listening is set only after registration succeeds, so a call that failed can be retried by
      // calling again.
      if (!listening) {
         AudioManager audio = context.getSystemService(AudioManager.class);
         if (audio != null) {
            PackageManager packages = context.getPackageManager();

            try {
               List<AudioPlaybackConfiguration> initial = audio.getActivePlaybackConfigurations();
               // The initial value is stored without calling onChange.
               playing = this.evaluate(initial, packages);
               audio.registerAudioPlaybackCallback(new AudioManager.AudioPlaybackCallback() {
                  @Override
                  public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                     // The callback posts on the main looper, so both onChange and the write to
                     // playing happen on the main thread.
                     boolean next = evaluate(configs, packages);
                     if (next != playing) {
                        PlaybackWatcher.playing = next;
                        onChange.invoke();
                     }

                  }
               }, new Handler(Looper.getMainLooper()));
               // If anything above throws, this line is not reached. The failure is logged and the
               // flag stays false.
               listening = true;
            } catch (Throwable e) {
               HookLog.INSTANCE.w("playback callback", e);
            }
         }
      }
   }

   final boolean evaluate(List<AudioPlaybackConfiguration> configs, PackageManager packages) {
      // A null or empty list means nothing is playing. Otherwise the loop stops at the first
      // configuration that qualifies.
      if (configs != null && !configs.isEmpty()) {
         for (AudioPlaybackConfiguration config : configs) {
            if (isActiveMedia(config, packages)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   // Media that is playing, owned by an app uid and not the live wallpaper.
   private final boolean isActiveMedia(AudioPlaybackConfiguration config, PackageManager packages) {
      try {
         AudioAttributes attributes = config.getAudioAttributes();
         // State 2 is PLAYER_STATE_STARTED. Either the usage or the stream qualifies, but the player
         // must be started.
         if (attributes.getUsage() != AudioAttributes.USAGE_MEDIA && attributes.getVolumeControlStream() != AudioManager.STREAM_MUSIC || !Integer.valueOf(2).equals(PLAYER_STATE.call(config))) {
            // For example, a game usage that routes to STREAM_MUSIC passes this check if its
            // player is started.
            return false;
         }

         // A missing uid becomes 0, which fails the check for application uids.
         int uid = CLIENT_UID.call(config) instanceof Integer boxedUid ? boxedUid : 0;
         // Uids below FIRST_APPLICATION_UID belong to the system and are never counted.
         if (uid >= Process.FIRST_APPLICATION_UID && !this.isWallpaper(packages, uid)) {
            return true;
         }

         return false;
      } catch (Throwable e) {
         HookLog.INSTANCE.w("playback configuration", e);
         return false;
      }
   }

   private final boolean isWallpaper(PackageManager packages, int uid) {
      // The cache is checked under the lock, but the package lookup runs outside it. Two threads
      // can both resolve the same uid, and both then store the same answer.
      synchronized(wallpaperUids) {
         int index = wallpaperUids.indexOfKey(uid);
         if (index >= 0) {
            return wallpaperUids.valueAt(index);
         }
      }

      String name;
      try {
         name = packages.getNameForUid(uid);
      } catch (Throwable e) {
         // A failed lookup counts as not the wallpaper, and that answer is cached like any other.
         name = null;
      }

      boolean resolved = "com.miui.miwallpaper".equals(name);
      synchronized(wallpaperUids) {
         wallpaperUids.put(uid, resolved);
      }

      return resolved;
   }
}
