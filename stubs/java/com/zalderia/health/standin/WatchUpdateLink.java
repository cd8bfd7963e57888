package com.zalderia.health.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in: the firmware-update link to the watch that the two DFU SDK stand-ins (Nordic's
 * DfuBaseService and Realtek's GattDfuAdapter) drive; the update itself runs on the watch (the
 * Watch stand-in is the other end). It takes the image out of the firmware zip, connects, and
 * hands the image over in pieces of the link's size:
 * <pre>
 *   control  write 01 size(4)   start; the watch notifies 01 status (0 ready)
 *   packet   write image pieces
 *   control  write 02           check and activate; the watch notifies 02 status (0 good) and
 *                               restarts with the new firmware
 * </pre>
 * A watch whose update breaks off stays in its update mode (name with "DFU") until an image is
 * written to it again. Everything but the file check runs on the main thread.
 */
public class WatchUpdateLink {
    private static final String TAG = "WatchUpdateLink";
    public static final UUID SERVICE = UUID.fromString("5a1d00f0-7e2b-4c38-9f6d-2a8b3c4d5e60");
    public static final UUID CONTROL = UUID.fromString("5a1d00f1-7e2b-4c38-9f6d-2a8b3c4d5e60");
    public static final UUID PACKET = UUID.fromString("5a1d00f2-7e2b-4c38-9f6d-2a8b3c4d5e60");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final byte START = 0x01;
    public static final byte ACTIVATE = 0x02;
    /** Errors: the file, the connection, a watch without the update service, the watch's refusal. */
    public static final int ERROR_FILE = 1;
    public static final int ERROR_CONNECTION = 2;
    public static final int ERROR_NOT_SUPPORTED = 3;
    public static final int ERROR_REMOTE = 4;
    private static final long CONNECT_TIMEOUT = 10000;
    /** The pause between two pieces: a watch writes each to its flash. */
    private static final long PIECE_GAP = 400;

    public interface Listener {
        void onConnecting();

        void onStarting();

        void onProgress(int percent, int sent, int total);

        void onValidating();

        void onDisconnecting();

        void onCompleted();

        void onError(int error, String message);
    }

    private final Context context;
    private final String address;
    private final byte[] image;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    private BluetoothGattCharacteristic packet;
    private int pieceSize = 20;
    private int sent;
    private boolean done;

    public WatchUpdateLink(Context context, String address, byte[] image, Listener listener) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.image = image;
        this.listener = listener;
    }

    /**
     * The firmware image of a zip package: its first .bin or .hex entry.
     */
    public static byte[] readImage(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no firmware file " + path);
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry entry;
            boolean isZip = false;
            while ((entry = zip.getNextEntry()) != null) {
                isZip = true;
                String name = entry.getName().toLowerCase();
                if (!entry.isDirectory() && (name.endsWith(".bin") || name.endsWith(".hex"))) {
                    return readAll(zip);
                }
            }
            throw new IOException(isZip ? "no firmware image in " + path : "not a zip: " + path);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Connects and runs the update; from the main thread.
     */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            fail(ERROR_CONNECTION, "Bluetooth is off or the address is wrong");
            return;
        }
        listener.onConnecting();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        main.postDelayed(timeout, CONNECT_TIMEOUT);
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(ERROR_CONNECTION, "the watch does not answer");
        }
    };

    private void fail(int error, String message) {
        if (done) {
            return;
        }
        Log.d(TAG, "update failed: " + message);
        finish();
        listener.onError(error, message);
    }

    private void finish() {
        done = true;
        main.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(ERROR_CONNECTION, "the write was refused");
        }
    }

    private void writePiece() {
        if (done) {
            return;
        }
        write(packet, Arrays.copyOfRange(image, sent, Math.min(image.length, sent + pieceSize)));
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        main.removeCallbacks(timeout);
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        fail(ERROR_CONNECTION, "the watch disconnected");
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERVICE);
                    if (done || service == null) {
                        fail(ERROR_NOT_SUPPORTED, "the watch has no update service");
                        return;
                    }
                    control = service.getCharacteristic(CONTROL);
                    packet = service.getCharacteristic(PACKET);
                    g.setCharacteristicNotification(control, true);
                    BluetoothGattDescriptor ccc = control.getDescriptor(CCC);
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!done && !g.requestMtu(185)) {
                        startTransfer();
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        pieceSize = mtu - 3;
                    }
                    startTransfer();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
            if (!PACKET.equals(c.getUuid())) {
                return;
            }
            final int length = c.getValue().length;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    sent += length;
                    listener.onProgress(sent * 100 / image.length, sent, image.length);
                    if (sent < image.length) {
                        main.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writePiece();
                            }
                        }, PIECE_GAP);
                    } else {
                        listener.onValidating();
                        write(control, new byte[]{ACTIVATE});
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final byte[] value = c.getValue().clone();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (done || value.length < 2) {
                        return;
                    }
                    if (value[1] != 0) {
                        fail(ERROR_REMOTE, value[0] == START ? "the watch cannot take an update now"
                                : "the watch rejected the image");
                    } else if (value[0] == START) {
                        listener.onProgress(0, 0, image.length);
                        writePiece();
                    } else if (value[0] == ACTIVATE) {
                        listener.onDisconnecting();
                        finish();
                        listener.onCompleted();
                    }
                }
            });
        }
    };

    private void startTransfer() {
        if (done || sent > 0) {
            return;
        }
        listener.onStarting();
        int size = image.length;
        write(control, new byte[]{START, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
    }
}
