/*
 * Drives a headset service by raw binder calls, with the binder fetched anew from the supplied
 * function on each call. change, read and checkSupport each pass transact a writer that fills the
 * request parcel and a reader that parses the reply. transact adds the interface token, makes the
 * call and recycles both parcels. A missing binder, an unhandled call or any failure yields null,
 * so change reports false and read reports no mode. getStable always answers true.
 */
package io.github.talnovo.mivolumeenhanced.hook.headset;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;

import io.github.talnovo.mivolumeenhanced.hook.core.HookLog;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The Xiaomi headset service (com.android.bluetooth.ble.app.IMiuiHeadsetService), reached
 * straight through its binder.
 */
public final class MiuiHeadset implements Backend {

    /**
     * Invoked once per transact, so the binder is never cached here; a null result means the
     * service is unavailable and the call is skipped.
     */
    private final Function0<IBinder> binder;

    public MiuiHeadset(final Function0<IBinder> binder) {
        this.binder = binder;
    }

    @Override
    public boolean getStable() {
        return true;
    }

    /** Index 1 of the comma-joined answer carries the declaration. */
    public boolean declaresAnc(final String json) {
        // The answer must split on commas into exactly two parts, the second exactly 24 characters
        // with '1' at index 16; "x,y" or null gives false.
        final List<String> list = json == null ? null : StringsKt.split(json, new String[]{","}, false, 0);
        return list != null && list.size() == 2
                && list.get(1).length() == 24
                && list.get(1).charAt(16) == '1';
    }

    @Override
    public boolean change(final BluetoothDevice device, final AncMode mode) {
        // Boolean.TRUE.equals turns the null of a failed call into false. The mode goes out as its
        // ordinal, so reordering AncMode changes the value sent.
        return Boolean.TRUE.equals(transact(9, parcel -> {
            parcel.writeInt(mode.ordinal());
            parcel.writeTypedObject(device, 0);
            return Unit.INSTANCE;
        }, reply -> true));
    }

    @Override
    public AncMode read(final BluetoothDevice device) {
        final String json = transact(14, parcel -> {
            parcel.writeInt(109);
            parcel.writeString("");
            parcel.writeTypedObject(device, 0);
            return Unit.INSTANCE;
        }, parcel -> parcel.readString());
        // The reply must split on '|' into exactly four fields; the first is taken as an index
        // into AncMode entries, so "1|a|b|c" gives the entry at index 1, while a non-number or an
        // index past the last entry gives null.
        final List<String> fields = json == null ? null : StringsKt.split(json, new String[]{"|"}, false, 0);
        final Integer index = fields == null || fields.size() != 4
                ? null : StringsKt.toIntOrNull(fields.get(0));
        return index == null
                ? null : CollectionsKt.getOrNull(AncMode.getEntries(), index);
    }

    public String checkSupport(final BluetoothDevice device) {
        return transact(1, parcel -> {
            parcel.writeTypedObject(device, 0);
            return Unit.INSTANCE;
        }, reply -> {
            final String support = reply.readString();
            // A null reply string becomes "", but a failed call still returns null from transact.
            return support == null ? "" : support;
        });
    }

    // Writes the interface token and the arguments, then reads the reply; null when the
    // binder is missing, the call is not handled or it fails.
    private <T> T transact(final int code, final Function1<Parcel, Unit> writer, final Function1<Parcel, T> reader) {
        final IBinder service = binder.invoke();
        if (service == null) {
            return null;
        }
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        T result = null;
        try {
            data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiHeadsetService");
            writer.invoke(data);
            // transact returns false when the code is not handled, leaving result null;
            // readException rethrows a remote exception, which the catch below logs.
            if (service.transact(code, data, reply, 0)) {
                reply.readException();
                result = reader.invoke(reply);
            }
        } catch (Throwable e) {
            HookLog.INSTANCE.w("headset service call " + code + " failed", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
