/*
 * Exposes the module's saved options to other processes through the ContentProvider call
 * interface. A "get" call loads the options with ModuleConfigLoader and copies them into a Bundle
 * of four booleans plus the overflow placement as a string. The query, insert, update, delete and
 * getType entry points only check the URI for null and return null or zero, so call is the one
 * path that returns data.
 */
package io.github.talnovo.mivolumeenhanced;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

import unnamed.OptionValues;
import unnamed.ModuleConfigLoader;

public final class ConfigProvider extends ContentProvider {
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Objects.requireNonNull(uri);
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        Objects.requireNonNull(uri);
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Objects.requireNonNull(uri);
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Objects.requireNonNull(uri);
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Objects.requireNonNull(uri);
        return 0;
    }

    @Override
    public final boolean onCreate() {
        // Returns true without loading anything, because options are read fresh from
        // ModuleConfigLoader on each get call.
        return true;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Objects.requireNonNull(method);
        // Stays null for any method other than "get" and when the provider has no context yet, so
        // callers must handle a null Bundle.
        Bundle result = null;
        if (method.equals("get")) {
            Context context = this.getContext();
            if (context != null) {
                OptionValues config = new ModuleConfigLoader(context).load();
                result = new Bundle();
                result.putBoolean("anc_row", config.ancRow);
                result.putBoolean("cycle_includes_off", config.cycleIncludesOff);
                result.putBoolean("island", config.island);
                result.putBoolean("app_volume_entry", config.appVolumeEntry);
                // The enum is stored by its constant name, so a reader has to map the name back to
                // the constant.
                result.putString("overflow_placement", config.overflowPlacement.name());
            }
        }
        return result;
    }
}
