package io.github.talnovo.mivolumeenhanced.hook.systemui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;
import io.github.talnovo.mivolumeenhanced.hook.core.MethodRef;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tracks whether any app is playing media, and runs the callback when that changes.
 */
public final class PlaybackWatcher {
   public static final PlaybackWatcher INSTANCE = new PlaybackWatcher();
   private static final MethodRef CLIENT_UID = new MethodRef("getClientUid");
   private static final MethodRef PLAYER_STATE = new MethodRef("getPlayerState");
   private static final SparseBooleanArray wallpaperUids = new SparseBooleanArray();
   static volatile boolean playing;
   private static volatile boolean listening;

   private PlaybackWatcher() {
   }

   public final boolean getPlaying() {
      return playing;
   }

   public final void listen(Context context, Function0<?> onChange) {
      // listening becomes true only after registration succeeds, so a failed attempt can be
      // retried by calling again.
      if (!listening) {
         AudioManager service = (AudioManager)context.getSystemService(AudioManager.class);
         if (service != null) {
            AudioManager audio = service;
            PackageManager packages = context.getPackageManager();

            try {
               List<AudioPlaybackConfiguration> initial = audio.getActivePlaybackConfigurations();
               // Seeds the state from the current players, because the callback reports only later
               // changes.
               playing = this.evaluate(initial, packages);
               audio.registerAudioPlaybackCallback(new AudioManager.AudioPlaybackCallback() {
                  @Override
                  public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                     PlaybackWatcher watcher = PlaybackWatcher.INSTANCE;
                     boolean next = watcher.evaluate(configs, packages);
                     // onChange runs on the main looper, and only when the value flips.
                     if (next != watcher.getPlaying()) {
                        PlaybackWatcher.playing = next;
                        onChange.invoke();
                     }

                  }
               }, new Handler(Looper.getMainLooper()));
               listening = true;
            } catch (Throwable e) {
               HookLog.INSTANCE.w("playback callback", e);
            }
         }
      }
   }

   final boolean evaluate(List<AudioPlaybackConfiguration> configs, PackageManager packages) {
      // A null or empty list means nothing is playing.
      if (configs != null && !configs.isEmpty()) {
         Iterator<AudioPlaybackConfiguration> iterator = configs.iterator();

         AudioPlaybackConfiguration config;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            config = iterator.next();
         } while(!INSTANCE.isActiveMedia(config, packages));

         return true;
      } else {
         return false;
      }
   }

   // Media that is playing, owned by an app uid and not the live wallpaper.
   private final boolean isActiveMedia(AudioPlaybackConfiguration config, PackageManager packages) {
      try {
         AudioAttributes attributes = config.getAudioAttributes();
         // Usage 1 is USAGE_MEDIA, stream 3 is STREAM_MUSIC and state 2 is PLAYER_STATE_STARTED.
         // Either the usage or the stream qualifies, but the player must be started.
         if (attributes.getUsage() != 1 && attributes.getVolumeControlStream() != 3 || !Intrinsics.areEqual(PLAYER_STATE.call(config), 2)) {
            return false;
         }

         Object uidValue = CLIENT_UID.call(config);
         Integer boxedUid = uidValue instanceof Integer ? (Integer)uidValue : null;
         // A missing uid becomes 0, which fails the 10000 check for application uids.
         int uid = boxedUid != null ? boxedUid : 0;
         if (uid >= 10000 && !this.isWallpaper(packages, uid)) {
            return true;
         }

         return false;
      } catch (Throwable e) {
         // Any failure counts as not playing.
         HookLog.INSTANCE.w("playback configuration", e);
         return false;
      }
   }

   private final boolean isWallpaper(PackageManager packages, int uid) {
      // The lookup is cached under the lock, but the name is resolved outside it. Two threads may
      // resolve the same uid, and both store the same answer.
      synchronized(wallpaperUids) {
         int index = wallpaperUids.indexOfKey(uid);
         if (index >= 0) {
            return wallpaperUids.valueAt(index);
         }
      }

      Object name;
      try {
         name = packages.getNameForUid(uid);
      } catch (Throwable e) {
         name = null;
      }

      // A failed lookup or any other name caches false for this uid.
      boolean resolved = Intrinsics.areEqual(name, "com.miui.miwallpaper");
      synchronized(wallpaperUids) {
         wallpaperUids.put(uid, resolved);
      }

      return resolved;
   }
}
