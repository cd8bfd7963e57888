package com.zalderia.health.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the watch, a device that is not rebuilt: it plays the Bluetooth LE peripheral
 * through Robolectric's Bluetooth shadows. It appears in scans, accepts the connection, and
 * answers each frame of the protocol written down in the app's ProtocolWriter through a table of
 * opcode handlers (HANDLERS; add one for a new command). It keeps the settings it is sent, streams
 * real-time steps while they are switched on, heart rate, blood pressure and ECG samples while a
 * measurement is on (and the heart rate during a sport session), holds three days of history
 * (steps, sleep, heart rate, blood pressure) for the sync and two ECG records for the record list,
 * and records every frame it receives. Its ECG is made beat by beat (P, QRS and T waves at 250 Hz)
 * from R-R intervals that vary as a resting heart's do. It takes a firmware update over the link of
 * WatchUpdateLink (an image made by {@link #firmware}) and restarts with it; an update that breaks
 * off or a bad image leave it in its update mode: only its bootloader runs, named NAME_DFU, until an
 * image is written again. It runs on the main looper.
 */
public class Watch {
    public static final String NAME = "HealthWatch W1";
    public static final String MAC = "C1:5A:7E:00:00:01";
    public static final String NAME_DFU = "HealthWatch DFU";
    static final byte[] IMAGE_MAGIC = "HWFW".getBytes(StandardCharsets.US_ASCII);
    static final UUID SERVICE = UUID.fromString("5a1d0001-7e2b-4c38-9f6d-2a8b3c4d5e60");
    static final UUID WRITE = UUID.fromString("5a1d0002-7e2b-4c38-9f6d-2a8b3c4d5e60");
    static final UUID NOTIFY = UUID.fromString("5a1d0003-7e2b-4c38-9f6d-2a8b3c4d5e60");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The functions it reports (ProtocolWriter.FUNCTION_KEYS bits): steps, sleep, real data,
     * heart rate, blood pressure, ECG real upload, SpO2, respiratory rate, HRV, calls, messages and
     * the push apps, long sitting, anti-lost, find device, skin colour, WeChat sport, weather, axillary
     * temperature test, CVRR, blood-pressure calibration, temperature, ECG records and diagnosis,
     * sport modes (running, fitness, riding), kinds of information push; and for the settings
     * screen: heart-rate alarm, factory reset, do not disturb, raise to wake, temperature alarm,
     * theme, contacts, female cycle, camera, student info.
     */
    static final int[] FUNCTIONS = {0, 1, 2, 4, 5, 7, 10, 11, 12, 13, 14, 15, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 53, 34, 35, 36, 37, 38, 39, 40, 41, 43, 48, 51, 52, 57, 58, 59, 63, 79, 80, 81, 91, 8, 44,
            46, 47, 56, 61, 65, 67, 69, 70, 49};
    /** How many alarms it keeps, and contacts. */
    static final int ALARMS = 5;
    static final int CONTACTS = 20;
    static final long EPOCH_2000 = 946684800L;

    /**
     * What the watch does with a frame; frame is the whole frame, payload starts at [4].
     */
    public interface FrameHandler {
        void handle(Watch watch, byte[] frame);
    }

    public static final Map<Integer, FrameHandler> HANDLERS = new HashMap<>();

    /** Every frame received, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** The last payload of each setting (key: group << 8 | cmd). */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** The history not yet deleted by the app, per kind 1..6 (steps, sleep, heart, blood, -, spot values). */
    public final Map<Integer, List<byte[]>> history = new HashMap<>();
    /** The ECG records not yet deleted by the app: time T (4 bytes) then the samples, 3 bytes each. */
    public final List<byte[]> ecgRecords = new ArrayList<>();
    /** The alarms, 5-byte records: type, hour, minute, week byte, snooze. */
    public final List<byte[]> alarms = new ArrayList<>();
    /** The contacts synced, "name number". */
    public final List<String> contacts = new ArrayList<>();
    /** How many times it has rung to be found. */
    public int rings;
    public int steps = 2000;
    /** The sport type of the session going on, 0 when none. */
    public int sport;
    /** Its firmware version and chip (0 Nordic, 1 Realtek), as its device information gives them. */
    public int mainVersion = 5, subVersion = 2, chip;
    /** Only its bootloader runs. */
    public boolean updateMode;
    boolean stepsOn, heartOn, bloodOn, ecgOn;
    int beat;
    private final Random random = new Random();
    /** The live ECG samples made and not yet sent, and the R-R intervals (ms) of the beats made. */
    private final List<Integer> ecgSamples = new ArrayList<>();
    private final List<Integer> ecgRr = new ArrayList<>();
    /** The ECG record being sent: its index, where the current group starts, the packet number. */
    private int recordIdx, groupStart, packetSeq;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** The phone's links to it: the app's, and an update client's while one runs. */
    private final List<Radio> links = new ArrayList<>();
    /** Connections asked for while it is off or restarting: taken when it is back. */
    private final List<BluetoothGatt> waiting = new ArrayList<>();
    private BluetoothDevice device;
    private boolean off;
    /** The link that an image comes in on, the image and how much of it has come. */
    private Radio updater;
    private byte[] image;
    private int imageAt;

    /**
     * Switches the phone's Bluetooth on and starts advertising.
     */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -58, 0));
        makeHistory(System.currentTimeMillis());
        makeEcgRecords(System.currentTimeMillis());
        main.postDelayed(stream, 1000);
    }

    public void stop() {
        main.removeCallbacksAndMessages(null);
        links.clear();
    }

    /**
     * Switched off (or out of reach): its links drop, and an update that runs breaks off.
     */
    public void switchOff() {
        off = true;
        if (updater != null) {
            updater = null;
            updateMode = true;
        }
        for (Radio r : new ArrayList<>(links)) {
            shadowOf(r.gatt).notifyDisconnection(MAC);
        }
        shadowOf(device).setName(null);
    }

    /**
     * Switched on: it advertises and takes the connections asked for meanwhile.
     */
    public void switchOn() {
        off = false;
        shadowOf(device).setName(updateMode ? NAME_DFU : NAME);
        List<BluetoothGatt> asked = new ArrayList<>(waiting);
        waiting.clear();
        for (BluetoothGatt g : asked) {
            if (!shadowOf(g).isClosed()) {
                accept(g);
            }
        }
    }

    private void accept(BluetoothGatt newGatt) {
        if (off) {
            waiting.add(newGatt);
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        Radio radio = new Radio(newGatt, shadow.getGattCallback());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        radio.notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        radio.notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(radio.notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(radio.notify);
        BluetoothGattService update = new BluetoothGattService(WatchUpdateLink.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        update.addCharacteristic(new BluetoothGattCharacteristic(WatchUpdateLink.PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        radio.control = new BluetoothGattCharacteristic(WatchUpdateLink.CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        radio.control.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        update.addCharacteristic(radio.control);
        shadow.addDiscoverableService(update);
        shadow.allowCharacteristicNotification(radio.control);
        shadow.setGattCallback(radio);
        links.add(radio);
        main.postDelayed(() -> shadow.notifyConnection(MAC), 100);
    }

    /**
     * One phone link: sits between the phone's Bluetooth and the client's callback, hands
     * everything on and takes what the client writes. A link that enables the notifications of
     * NOTIFY is the app's.
     */
    private class Radio extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        BluetoothGattCharacteristic notify;
        BluetoothGattCharacteristic control;
        int mtu = 23;
        boolean connected;
        boolean listening;
        byte[] incoming = new byte[0];

        Radio(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                links.remove(this);
                if (listening) {
                    stepsOn = heartOn = bloodOn = ecgOn = false;
                }
                if (this == updater) {
                    updater = null;
                    updateMode = true;
                    restart();
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Any descriptor write on NOTIFY counts as subscribing here, even one that turns
            // notifications off, unlike a GATT server, where the value written to the CCC
            // descriptor decides. Once set, listening stays true until the link drops.
            listening |= descriptor.getCharacteristic() == notify;
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int size, int status) {
            mtu = size;
            app.onMtuChanged(g, size, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            app.onConnectionUpdated(g, interval, latency, timeout, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            app.onCharacteristicWrite(g, characteristic, status);
            if (uuid.equals(WatchUpdateLink.CONTROL)) {
                main.post(() -> control(this, piece));
            } else if (uuid.equals(WatchUpdateLink.PACKET)) {
                main.post(() -> packet(this, piece));
            } else if (!updateMode) {
                main.post(() -> take(this, piece));
            }
        }
    }

    /**
     * An update's command: start (the size follows) or check and activate the image.
     */
    private void control(Radio r, byte[] v) {
        if (v[0] == WatchUpdateLink.START && v.length >= 5) {
            image = new byte[(v[1] & 0xff) | (v[2] & 0xff) << 8 | (v[3] & 0xff) << 16 | (v[4] & 0xff) << 24];
            imageAt = 0;
            updater = r;
            answer(r, v[0], 0);
        } else if (v[0] == WatchUpdateLink.ACTIVATE && r == updater) {
            updater = null;
            int n = image.length;
            int crc = n < 8 ? -1 : crc16(image, n - 2);
            boolean good = imageAt == n && n >= 8 && Arrays.equals(Arrays.copyOf(image, 4), IMAGE_MAGIC)
                    && (image[n - 2] & 0xff | (image[n - 1] & 0xff) << 8) == crc;
            if (good) {
                mainVersion = image[4];
                subVersion = image[5];
            }
            updateMode = !good;
            answer(r, v[0], good ? 0 : 1);
            restart();
        } else {
            answer(r, v[0], 1);
        }
    }

    private void packet(Radio r, byte[] piece) {
        if (r == updater) {
            int n = Math.min(piece.length, image.length - imageAt);
            System.arraycopy(piece, 0, image, imageAt, n);
            imageAt += n;
        }
    }

    private void answer(Radio r, int command, int status) {
        main.post(() -> {
            r.control.setValue(new byte[]{(byte) command, (byte) status});
            r.app.onCharacteristicChanged(r.gatt, r.control, r.control.getValue());
        });
    }

    /**
     * Restarts, with the new firmware or into its bootloader: its links drop, and it is back a
     * second later.
     */
    private void restart() {
        main.postDelayed(() -> {
            switchOff();
            main.postDelayed(this::switchOn, 1000);
        }, 300);
    }

    /**
     * A firmware image for the watch: the magic, the version, a body, and the CRC-16/MODBUS of
     * all before it.
     */
    public static byte[] firmware(int main, int sub, int bodySize) {
        byte[] f = new byte[6 + bodySize + 2];
        System.arraycopy(IMAGE_MAGIC, 0, f, 0, 4);
        f[4] = (byte) main;
        f[5] = (byte) sub;
        for (int i = 6; i < f.length - 2; i++) {
            f[i] = (byte) (i * 31 + main * 7 + sub);
        }
        int crc = crc16(f, f.length - 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }

    private void take(Radio r, byte[] piece) {
        r.incoming = join(r.incoming, piece);
        while (r.incoming.length >= 4) {
            int len = (r.incoming[2] & 0xff) | (r.incoming[3] & 0xff) << 8;
            if (len < 6) {
                r.incoming = new byte[0];
                return;
            }
            if (r.incoming.length < len) {
                return;
            }
            byte[] frame = Arrays.copyOf(r.incoming, len);
            r.incoming = Arrays.copyOfRange(r.incoming, len, r.incoming.length);
            int crc = crc16(frame, len - 2);
            if ((frame[len - 2] & 0xff) != (crc & 0xff) || (frame[len - 1] & 0xff) != crc >> 8) {
                continue;
            }
            received.add(frame);
            int op = (frame[0] & 0xff) << 8 | (frame[1] & 0xff);
            FrameHandler handler = HANDLERS.get(op);
            if (handler != null) {
                handler.handle(this, frame);
            } else {
                settings.put(op, Arrays.copyOfRange(frame, 4, len - 2));
                System.out.println(String.format("[watch] setting %04X kept: %s", op, Arrays.toString(settings.get(op))));
                reply(frame[0], frame[1], 0);
            }
        }
    }

    /**
     * Notifies a frame to the app, in pieces of the link's size.
     */
    public void send(byte[] frame) {
        for (Radio r : links) {
            if (!r.connected || !r.listening) {
                continue;
            }
            for (int i = 0; i < frame.length; i += r.mtu - 3) {
                byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + r.mtu - 3));
                main.post(() -> {
                    r.notify.setValue(piece);
                    r.app.onCharacteristicChanged(r.gatt, r.notify, piece);
                });
            }
        }
    }

    public void reply(int group, int cmd, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(frame(group, cmd, bytes));
    }

    public static byte[] frame(int group, int cmd, byte[] payload) {
        int len = payload.length + 6;
        byte[] f = new byte[len];
        f[0] = (byte) group;
        f[1] = (byte) cmd;
        f[2] = (byte) len;
        f[3] = (byte) (len >> 8);
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = crc16(f, len - 2);
        f[len - 2] = (byte) crc;
        f[len - 1] = (byte) (crc >> 8);
        return f;
    }

    /**
     * CRC-16/MODBUS of the first n bytes.
     */
    static int crc16(byte[] data, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= data[i] & 0xff;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    static byte[] join(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The watch's time for a phone time in ms: seconds since 2000-01-01 local time. */
    static byte[] time(long ms) {
        long t = (ms + TimeZone.getDefault().getOffset(ms)) / 1000 - EPOCH_2000;
        return new byte[]{(byte) t, (byte) (t >> 8), (byte) (t >> 16), (byte) (t >> 24)};
    }

    static byte[] le(int value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * Three days back from now: hourly steps from 8 to 20 h and a night's sleep each day; back
     * from this very hour, the heart rate every hour, the blood pressure every six hours (the lower
     * value first: the app's SBP holds it) and the spot values (SpO2, HRV, CVRR, breaths,
     * temperature) every two hours.
     */
    void makeHistory(long now) {
        for (int kind = 1; kind <= 6; kind++) {
            history.put(kind, new ArrayList<>());
        }
        long hour = 3600000L;
        long today = now - (now + TimeZone.getDefault().getOffset(now)) % (24 * hour);
        for (int day = 3; day >= 0; day--) {
            long midnight = today - day * 24 * hour;
            for (int h = 8; h < 20 && midnight + (h + 1) * hour <= now; h++) {
                int n = 300 + (h * 37 + day * 11) % 500;
                history.get(1).add(join(join(time(midnight + h * hour), time(midnight + (h + 1) * hour)),
                        join(le(n, 2), join(le(n * 7 / 10, 2), le(n / 25, 2)))));
            }
            long sleep = midnight - hour;
            if (sleep + 8 * hour <= now && day < 3) {
                byte[] record = join(join(time(sleep), time(sleep + 8 * hour)), le(8, 2));
                for (int s = 0; s < 8; s++) {
                    record = join(record, join(new byte[]{(byte) (s % 3 == 1 ? 1 : 2)},
                            join(time(sleep + s * hour), le(3600, 2))));
                }
                history.get(2).add(record);
            }
        }
        for (int k = 72; k >= 0; k--) {
            byte[] t = time(now - k * hour);
            history.get(3).add(join(t, new byte[]{(byte) (62 + k * 7 % 25)}));
            if (k % 6 == 0) {
                history.get(4).add(join(t, new byte[]{(byte) (72 + k % 9), (byte) (112 + k % 15)}));
            }
            if (k % 2 == 0) {
                history.get(6).add(join(t, new byte[]{(byte) (94 + k % 6), (byte) (35 + k * 7 % 40),
                        (byte) (3 + k % 8), (byte) (13 + k % 7), 36, (byte) (k % 10)}));
            }
        }
    }

    /** Every second: the streams that are on. */
    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (stepsOn) {
                steps += 9 + steps % 7;
                send(frame(0x06, 0x00, join(le(steps, 4), join(le(steps * 7 / 10, 4), le(steps / 25, 4)))));
            }
            if (heartOn) {
                reply(0x06, 0x01, 70 + beat++ % 9);
            }
            if (bloodOn) {
                reply(0x06, 0x03, 121, 79, 71, 45);
            }
            if (ecgOn) {
                for (int i = 0; i < 5; i++) {
                    send(ecg());
                }
                send(ecgValues());
            }
            main.postDelayed(this, 1000);
        }
    };

    /** 50 samples (200 ms at 250 Hz) of the live ECG: R-R about 800 ms, swaying with breathing. */
    private byte[] ecg() {
        while (ecgSamples.size() < 50) {
            int rr = 800 + (int) (45 * Math.sin(ecgRr.size() * 0.7)) + random.nextInt(51) - 25;
            ecgRr.add(rr);
            beat(ecgSamples, rr);
        }
        byte[] samples = new byte[150];
        for (int i = 0; i < 50; i++) {
            System.arraycopy(le(ecgSamples.remove(0), 3), 0, samples, 3 * i, 3);
        }
        return frame(0x06, 0x05, samples);
    }

    /**
     * What the watch measures along its ECG (06 03): blood pressure, the heart rate of the last
     * five beats and the HRV (SDNN of the last 20 R-R intervals, 0 before three beats).
     */
    byte[] ecgValues() {
        List<Integer> last = ecgRr.subList(Math.max(0, ecgRr.size() - 20), ecgRr.size());
        double mean = 0, var = 0;
        for (int rr : last) {
            mean += rr;
        }
        mean /= Math.max(1, last.size());
        for (int rr : last) {
            var += (rr - mean) * (rr - mean);
        }
        int hrv = last.size() < 3 ? 0 : (int) Math.min(150, Math.round(Math.sqrt(var / (last.size() - 1))));
        int recent = 0, n = Math.min(5, ecgRr.size());
        for (int i = ecgRr.size() - n; i < ecgRr.size(); i++) {
            recent += ecgRr.get(i);
        }
        int hr = n == 0 ? 0 : 60000 * n / recent;
        return frame(0x06, 0x03, new byte[]{(byte) (100 + hr * 3 / 10), (byte) (60 + hr / 4), (byte) hr, (byte) hrv});
    }

    /** One heartbeat of rr ms at 250 Hz: Gaussian P, Q, R, S and T waves, R 250 ms into the beat. */
    static void beat(List<Integer> out, int rr) {
        double[][] waves = {{-0.17, 0.025, 0.12}, {-0.03, 0.008, -0.12}, {0, 0.010, 1}, {0.03, 0.008, -0.22},
                {0.25, 0.045, 0.3}};
        for (int i = 0; i < rr / 4; i++) {
            double t = i / 250.0 - 0.25, v = 0;
            for (double[] w : waves) {
                v += w[2] * Math.exp(-(t - w[0]) * (t - w[0]) / (2 * w[1] * w[1]));
            }
            out.add((int) (20000 * v));
        }
    }

    /**
     * Two 30 s records: three hours ago a calm, regular one (R-R about 950 ms); yesterday one with
     * irregular R-R intervals (450..1000 ms), as in atrial fibrillation.
     */
    void makeEcgRecords(long now) {
        for (int r = 0; r < 2; r++) {
            List<Integer> samples = new ArrayList<>();
            while (samples.size() < 30 * 250) {
                beat(samples, r == 0 ? 950 + random.nextInt(41) - 20 : 450 + random.nextInt(551));
            }
            byte[] record = time(now - (r == 0 ? 3 : 27) * 3600000L);
            for (int v : samples.subList(0, 30 * 250)) {
                record = join(record, le(v, 3));
            }
            ecgRecords.add(record);
        }
    }

    /** The next ten packets (07 10) of the record being sent, then how much of it is sent (07 20). */
    void sendEcgGroup() {
        byte[] record = ecgRecords.get(recordIdx);
        int at = groupStart;
        for (int p = 0; p < 10 && at < record.length; p++) {
            byte[] data = Arrays.copyOfRange(record, at, Math.min(record.length, at + 180));
            send(frame(0x07, 0x10, join(new byte[]{0, (byte) packetSeq++}, data)));
            at += data.length;
        }
        send(frame(0x07, 0x20, join(new byte[]{0, (byte) recordIdx, 0}, le(at - 4, 4))));
    }

    /** The wearer presses the shutter of the watch's camera remote (06 0A). */
    public void pressShutter() {
        System.out.println("[watch] shutter pressed");
        reply(0x06, 0x0A);
    }

    /**
     * A setting that the watch keeps when valid says so, answering status 0, else refuses with 1.
     */
    static void setting(int op, Predicate<byte[]> valid) {
        HANDLERS.put(op, (w, f) -> {
            byte[] payload = Arrays.copyOfRange(f, 4, f.length - 2);
            boolean ok = valid.test(f);
            if (ok) {
                w.settings.put(op, payload);
            }
            System.out.println(String.format("[watch] setting %04X %s: %s", op, ok ? "kept" : "refused", Arrays.toString(payload)));
            w.reply(f[0], f[1], ok ? 0 : 1);
        });
    }

    static boolean in(byte b, int min, int max) {
        return (b & 0xff) >= min && (b & 0xff) <= max;
    }

    /** Hours and minutes at [at], [at + 1] and so on, pairs in range. */
    static boolean times(byte[] f, int at, int pairs) {
        for (int i = 0; i < pairs; i++) {
            if (!in(f[at + 2 * i], 0, 23) || !in(f[at + 2 * i + 1], 0, 59)) {
                return false;
            }
        }
        return true;
    }

    /** The index of the alarm at h:m, or -1. */
    int alarm(byte h, byte m) {
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i)[1] == h && alarms.get(i)[2] == m) {
                return i;
            }
        }
        return -1;
    }

    /** The text of a push frame (04 xx): what the watch shows. */
    public static String pushText(byte[] f) {
        int at = f[1] == 0x00 ? 5 : 4;
        if (f[1] == 0x02) {
            return f[4] == 1 ? "call answered" : "call ended";
        }
        int nameLen = f[at] & 0xff;
        String name = new String(f, at + 1, nameLen, StandardCharsets.UTF_8);
        String text = new String(f, at + 1 + nameLen, f.length - 2 - at - 1 - nameLen, StandardCharsets.UTF_8);
        return (f[1] == 0x01 ? "incoming call: " : "notification (app " + f[4] + "): ") + name + " " + text;
    }

    static {
        HANDLERS.put(0x0200, (w, f) -> w.reply(0x02, 0x00, w.mainVersion, w.subVersion, 87, w.chip, 0, 1, 0));
        HANDLERS.put(0x0201, (w, f) -> {
            byte[] bits = new byte[13];
            bits[0] = ALARMS;
            for (int i : FUNCTIONS) {
                bits[1 + i / 8] |= 1 << (i % 8);
            }
            w.send(frame(0x02, 0x01, bits));
        });
        HANDLERS.put(0x0203, (w, f) -> w.send(frame(0x02, 0x03, join(NAME.getBytes(StandardCharsets.UTF_8), new byte[1]))));
        HANDLERS.put(0x0205, (w, f) -> w.reply(0x02, 0x05, 240, 0, 240, 0));
        HANDLERS.put(0x020C, (w, f) -> {
            if (f[4] == 2) {
                if (!w.ecgRr.isEmpty()) {
                    w.send(w.ecgValues());
                }
            } else {
                w.reply(0x06, 0x03, 121, 79, 71, 45);
            }
        });
        HANDLERS.put(0x020E, (w, f) -> w.reply(0x02, 0x0E, 36, 3 + w.beat++ % 5));
        HANDLERS.put(0x0302, (w, f) -> {
            boolean on = f[5] == 1;
            if (f[4] == 0) {
                w.heartOn = on;
            } else if (f[4] == 1) {
                w.bloodOn = on;
            } else if (f[4] == 2) {
                w.ecgOn = on;
            }
            w.reply(0x03, 0x02, f[4], 0);
        });
        HANDLERS.put(0x0309, (w, f) -> {
            boolean on = f[6] == 1;
            int idx = f[4] & 0xff;
            if (idx == 0 || idx == 0xFF) {
                w.stepsOn = on;
            }
            if (idx == 1 || idx == 0xFF) {
                w.heartOn = on;
            }
            w.reply(0x03, 0x09, 0, idx, f[6]);
        });
        HANDLERS.put(0x030C, (w, f) -> {
            w.sport = f[4] == 1 ? f[5] & 0xff : 0;
            w.heartOn = f[4] == 1;
            w.reply(0x03, 0x0C, 0);
        });
        HANDLERS.put(0x030F, (w, f) -> {
            w.heartOn = f[4] == 1;
            w.reply(0x03, 0x0F, 0);
        });
        HANDLERS.put(0x0700, (w, f) -> {
            int n = w.ecgRecords.size();
            if (n == 0) {
                w.reply(0x07, 0x00, 0xFB);
            } else {
                w.reply(0x07, 0x00, 0, n, n >> 8);
            }
        });
        // 07 01 00 idx 00 type: the header 00 idx 00 T rate(2) 03 length(4) packets(2); with type 1
        // the samples follow in groups
        HANDLERS.put(0x0701, (w, f) -> {
            int idx = f[5] & 0xff;
            if (idx >= w.ecgRecords.size()) {
                w.reply(0x07, 0x01, 0xFB);
                return;
            }
            byte[] record = w.ecgRecords.get(idx);
            int length = record.length - 4;
            byte[] header = join(join(new byte[]{0, (byte) idx, 0}, Arrays.copyOf(record, 4)),
                    join(join(le(250, 2), new byte[]{3}), join(le(length, 4), le((length + 179) / 180, 2))));
            w.send(frame(0x07, 0x01, header));
            if (f[7] == 1) {
                w.recordIdx = idx;
                w.groupStart = 4;
                w.packetSeq = 0;
                w.sendEcgGroup();
            }
        });
        // 07 20 00 status: 0 the group came, the next one; 1 the same group again
        HANDLERS.put(0x0720, (w, f) -> {
            if (f[5] == 0) {
                w.groupStart = Math.min(w.ecgRecords.get(w.recordIdx).length, w.groupStart + 1800);
            }
            w.sendEcgGroup();
        });
        HANDLERS.put(0x0702, (w, f) -> {
            int idx = f[5] & 0xff;
            if (idx < w.ecgRecords.size()) {
                w.ecgRecords.remove(idx);
            }
            w.reply(0x07, 0x30, 0);
        });
        for (int kind = 1; kind <= 6; kind++) {
            final int k = kind;
            HANDLERS.put(0x0500 | k, (w, f) -> {
                byte[] records = le(w.history.get(k).size(), 2);
                for (byte[] r : w.history.get(k)) {
                    records = join(records, r);
                }
                w.send(frame(0x05, k, records));
            });
            HANDLERS.put(0x0540 | k, (w, f) -> {
                w.history.get(k).clear();
                w.reply(0x05, 0x40 | k, 0);
            });
        }
        setting(0x0105, f -> in(f[4], 0, 1) && times(f, 5, 4) && in(f[13], 1, 4));
        setting(0x0106, f -> f[4] == 0 || f[4] == 2);
        setting(0x0107, f -> f[4] == 0 || f[4] == 1 && in(f[5], 100, 230));
        setting(0x0108, f -> in(f[4], 0, 120));
        setting(0x0109, f -> in(f[4], 0, 2));
        setting(0x010B, f -> in(f[4], 0, 1));
        setting(0x010C, f -> in(f[4], 0, 1));
        setting(0x010F, f -> in(f[4], 0, 1) && times(f, 5, 2));
        setting(0x0116, f -> in(f[4], 0, 2));
        setting(0x011F, f -> in(f[4], 0, 1) && in(f[5], 35, 127));
        setting(0x0120, f -> in(f[4], 0, 1) && in(f[5], 10, 60));
        setting(0x032A, f -> in(f[8], 1, 15) && in(f[9], 15, 60));
        // alarms: 00 read; 01 00 h m week 00 add; 02 h m delete; 03 oh om 00 h m week 00 modify
        HANDLERS.put(0x0101, (w, f) -> {
            int sub = f[4];
            if (sub == 0) {
                byte[] records = {0, 0, (byte) w.alarms.size()};
                for (byte[] a : w.alarms) {
                    records = join(records, a);
                }
                w.send(frame(0x01, 0x01, records));
                return;
            }
            int status;
            if (sub == 1) {
                status = !times(f, 6, 1) ? 4 : w.alarm(f[6], f[7]) >= 0 ? 2 : w.alarms.size() >= ALARMS ? 1 : 0;
                if (status == 0) {
                    w.alarms.add(new byte[]{0, f[6], f[7], f[8], 0});
                }
            } else if (sub == 2) {
                int at = w.alarm(f[5], f[6]);
                status = !times(f, 5, 1) ? 2 : at < 0 ? 1 : 0;
                if (status == 0) {
                    w.alarms.remove(at);
                }
            } else {
                int at = w.alarm(f[5], f[6]);
                status = !times(f, 8, 1) ? 2 : at < 0 ? 1 : 0;
                if (status == 0) {
                    w.alarms.set(at, new byte[]{0, f[8], f[9], f[10], 0});
                }
            }
            System.out.println("[watch] alarm " + (sub == 1 ? "add" : sub == 2 ? "delete" : "modify") + " status " + status);
            w.reply(0x01, 0x01, sub, status);
        });
        // contacts: 02 start, 01 numLen nameLen number name, 00 end; the reply echoes the step
        HANDLERS.put(0x0328, (w, f) -> {
            int status = 0;
            if (f[4] == 2) {
                w.contacts.clear();
            } else if (f[4] == 1 && w.contacts.size() < CONTACTS) {
                w.contacts.add(new String(f, 7 + f[5], f[6], StandardCharsets.UTF_8) + " " + new String(f, 7, f[5], StandardCharsets.UTF_8));
            } else if (f[4] == 1) {
                status = 1;
            } else {
                System.out.println("[watch] contacts: " + w.contacts);
            }
            w.reply(0x03, 0x28, status, f[4]);
        });
        HANDLERS.put(0x0300, (w, f) -> {
            w.rings++;
            System.out.println("[watch] ringing to be found: " + f[5] + " times, " + f[6] + " s apart");
            w.reply(0x03, 0x00, 0);
        });
        HANDLERS.put(0x0304, (w, f) -> {
            w.settings.clear();
            w.alarms.clear();
            w.contacts.clear();
            System.out.println("[watch] factory reset");
            w.reply(0x03, 0x04, 0);
        });
        for (int cmd = 0; cmd <= 2; cmd++) {
            HANDLERS.put(0x0400 | cmd, (w, f) -> {
                System.out.println("[watch] " + pushText(f));
                w.reply(0x04, f[1], 0);
            });
        }
    }
}
