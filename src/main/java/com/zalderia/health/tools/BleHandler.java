/*
 * A process-wide singleton drives one watch link through a fixed chain of GATT callbacks: connect,
 * discover services, enable notifications by writing the notify characteristic's CCC descriptor,
 * ask for a larger MTU, then ready(), which saves the watch and asks for its information. Each
 * GATT callback is re-posted to the main-thread handler and checked against the current gatt, so
 * the write queue, receive buffer and flags are touched from one thread and callbacks of a closed
 * link are ignored. Outgoing frames queue as pieces written one at a time, each write's callback
 * starting the next. Incoming pieces collect until a whole frame is there; handle() then acts by
 * the frame's op, and checkRead() starts the sync once both the information and function frames
 * have arrived.
 */
package com.zalderia.health.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalderia.health.HealthApplication;
import com.zalderia.health.MyApplication;
import com.zalderia.health.event.BloodPressureData;
import com.zalderia.health.event.BrightnessSettingData;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.event.DfuInfoBean;
import com.zalderia.health.event.DonotDisturbeData;
import com.zalderia.health.event.FindBandData;
import com.zalderia.health.event.HeartRateAlarmData;
import com.zalderia.health.event.LongsitSettingData;
import com.zalderia.health.event.RealTimeBloodData;
import com.zalderia.health.event.RealTimeSportData;
import com.zalderia.health.event.SkinColorData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.event.TargetSettingData;
import com.zalderia.health.event.UnitSettingData;
import com.zalderia.health.event.UserInfoResultData;
import com.zalderia.health.observer.SubObserver;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.write.ProtocolWriter;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * The link to the watch on Android's Bluetooth LE API: scans, connects, writes frames cut to the
 * link's size, puts the notified pieces together again by the frame's length and checks their CRC,
 * and hands each frame to the observers (key 1) and as an event. The link states reach the
 * observers as keys 700 (scan results), 101 (scan over), 102 (connection failed), 103 (connected)
 * and 105 (disconnected). The protocol is written down in ProtocolWriter. All of its work runs on
 * the main thread.
 */
public class BleHandler {
    private static final String TAG = "BleHandler";
    public static final UUID SERVICE_UUID = UUID.fromString("5a1d0001-7e2b-4c38-9f6d-2a8b3c4d5e60");
    public static final UUID WRITE_UUID = UUID.fromString("5a1d0002-7e2b-4c38-9f6d-2a8b3c4d5e60");
    public static final UUID NOTIFY_UUID = UUID.fromString("5a1d0003-7e2b-4c38-9f6d-2a8b3c4d5e60");
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it switches the
     * watch's notifications on.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Asked for once notifications are on; a granted MTU m allows pieces of m - 3 bytes, e.g. 182.
     */
    private static final int MTU = 185;
    private static final long SCAN_TIME = 10000;
    /**
     * Delay before a dropped ready link is connected again.
     */
    private static final long RECONNECT_TIME = 5000;

    private static BleHandler instance;
    /**
     * Static and public so screens can read it; true from ready() until close().
     */
    public static boolean iscon = false;
    /**
     * True once both the information and the function frames of this link have been handled; reset
     * by ready() and close().
     */
    public static boolean isRead = false;
    public BluetoothDevice myDevice;
    /**
     * Set only by recBle, for the firmware recovery; this class never connects to it.
     */
    public BluetoothDevice recDevice;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scan results by address in the order first seen; a repeated result replaces its entry
     * without moving it.
     */
    private final Map<String, ScanResult> found = new LinkedHashMap<>();
    private final LinkedList<byte[]> packets = new LinkedList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    /**
     * 20 is the piece size of the default 23-byte MTU, used until onMtuChanged reports a larger
     * one.
     */
    private int packetSize = 20;
    /**
     * True while one characteristic write waits for its callback; pieces are written strictly one
     * at a time.
     */
    private boolean writing;
    private boolean scanning;
    /**
     * Set by disBle; keeps the scheduled reconnect from running.
     */
    private boolean userDisconnect;
    private boolean infoRead;
    private boolean functionRead;
    /**
     * Bytes of a frame not yet complete, kept across notifications.
     */
    private byte[] received = new byte[0];

    /**
     * Only the application context is kept, since the singleton outlives any activity that asks
     * for it.
     */
    public static synchronized BleHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BleHandler(context.getApplicationContext());
        }
        return instance;
    }

    private BleHandler(Context context) {
        this.context = context;
    }

    // ---------------------------------------------------------------- scan

    /**
     * Scans for 10 s; every result sends the whole list as key 700, the end key 101.
     */
    public void searchDev() {
        MyBleService.is_initiative_scan = true;
        BluetoothLeScanner scanner = scanner();
        // Bluetooth missing or off: the scan ends at once with 101 so screens stop waiting.
        if (scanner == null) {
            notifyKey(101);
            return;
        }
        // Ends any earlier scan and its timer first, so only one 10 s timer runs.
        stopScan();
        found.clear();
        scanning = true;
        handler.postDelayed(scanOver, SCAN_TIME);
        scanner.startScan(scanCallback);
    }

    private final Runnable scanOver = new Runnable() {
        @Override
        public void run() {
            stopScan();
            notifyKey(101);
        }
    };

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private void stopScan() {
        handler.removeCallbacks(scanOver);
        BluetoothLeScanner scanner = scanner();
        // The timer is removed in every case; the system scan is stopped only if one runs and the
        // adapter is still on.
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Scan results arrive on a binder thread; posting keeps found on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results already posted when the scan stopped are dropped, as are devices
                    // without a name.
                    if (!scanning || result.getDevice().getName() == null) {
                        return;
                    }
                    found.put(result.getDevice().getAddress(), result);
                    StringBuilder msg = new StringBuilder();
                    for (ScanResult r : found.values()) {
                        // '_' and ',' separate the fields and the entries of the list
                        String name = r.getDevice().getName().replace('_', ' ').replace(',', ' ');
                        // Each entry is name_rssi_address followed by a comma, e.g. a device named
                        // My_Watch at -58 dBm becomes My Watch_-58_ and then its address; the
                        // whole list is sent again on every result.
                        msg.append(name).append('_').append(r.getRssi()).append('_')
                                .append(r.getDevice().getAddress()).append(',');
                    }
                    Map<String, Object> map = message(700);
                    map.put("msg", msg.toString());
                    SubObserver.getInstance().notifyData(map);
                }
            });
        }
    };

    // ---------------------------------------------------------------- connection

    public void conBle(String mac) {
        // Cleared so a later drop of this link is reconnected; autoConnect false asks for a direct
        // connection attempt.
        userDisconnect = false;
        connect(mac, false);
    }

    /**
     * Picks a device for the firmware recovery instead of connecting to it.
     */
    public void recBle(String name, String mac) {
        stopScan();
        recDevice = device(mac);
        DfuInfoBean bean = new DfuInfoBean();
        bean.dfuDeviceName = name;
        bean.dfuDeviceMac = mac;
        EventBus.getDefault().post(bean);
    }

    /**
     * Connects again to the current or the last saved watch.
     */
    public void reconnectionBle() {
        String mac = myDevice != null ? myDevice.getAddress() : Tools.readBleAddress(context);
        if (mac == null) {
            return;
        }
        userDisconnect = false;
        // autoConnect true lets the system connect whenever the watch becomes reachable.
        connect(mac, true);
    }

    public void disBle() {
        // The flag is set and the pending reconnect removed, so nothing brings the link back after
        // close.
        userDisconnect = true;
        handler.removeCallbacks(reconnect);
        close();
    }

    /**
     * Forgets the half-received frame and the scan results.
     */
    public void clearCache() {
        received = new byte[0];
        found.clear();
    }

    /**
     * In the background no scan runs and the link saves power.
     */
    public void changeBack(boolean background) {
        if (background) {
            stopScan();
        }
        // On Android 5 and later, asks for low-power connection parameters in the background and
        // balanced ones in the foreground.
        if (gatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(background ? BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
                    : BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
    }

    private BluetoothDevice device(String mac) {
        ScanResult result = found.get(mac);
        // A scanned device is reused; otherwise the adapter builds one from the address.
        return result != null ? result.getDevice() : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    private void connect(String mac, boolean autoConnect) {
        stopScan();
        handler.removeCallbacks(reconnect);
        // Any older link is closed first, reporting 105 if it was ready, so only one gatt is ever
        // current.
        close();
        Log.d(TAG, "connect " + mac);
        BluetoothDevice device = device(mac);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // TRANSPORT_LE, available from Android 6, keeps a dual-mode device on LE.
            gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, autoConnect, gattCallback);
        }
    }

    /**
     * Closes the link; a connected watch is reported as disconnected (105).
     */
    private void close() {
        if (gatt != null) {
            BluetoothGatt old = gatt;
            // gatt is cleared before the old link goes down, so the old link's late callbacks fail
            // the g == gatt checks and are ignored.
            gatt = null;
            old.disconnect();
            old.close();
        }
        writeChar = null;
        packets.clear();
        writing = false;
        received = new byte[0];
        // 105 goes out only for a link that had reached ready().
        if (iscon) {
            iscon = false;
            isRead = false;
            notifyKey(105);
        }
    }

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // Skipped if the link came back meanwhile or the user disconnected.
            if (!iscon && !userDisconnect) {
                reconnectionBle();
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks of a closed or replaced link are ignored.
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Read before close(), which clears iscon.
                        boolean wasConnected = iscon;
                        close();
                        if (!wasConnected) {
                            // The link dropped before it was ready: this is reported as a failed
                            // connection and not retried.
                            notifyKey(102);
                        }
                        if (!userDisconnect && wasConnected) {
                            // A ready link that dropped is tried again after 5 s, through
                            // reconnectionBle with autoConnect.
                            handler.postDelayed(reconnect, RECONNECT_TIME);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    if (g != gatt || service == null) {
                        Log.d(TAG, "not a watch of this app");
                        close();
                        notifyKey(102);
                        return;
                    }
                    writeChar = service.getCharacteristic(WRITE_UUID);
                    BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
                    // Notifications need both the local switch and ENABLE_NOTIFICATION_VALUE
                    // written to the watch's CCC descriptor; the MTU step waits for that write's
                    // callback.
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_UUID);
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // requestMtu false means no request was sent and no onMtuChanged will come, so
                    // the link is made ready with the current piece size.
                    if (g == gatt && !g.requestMtu(MTU)) {
                        ready();
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // A failed request keeps the earlier piece size; ready() runs either way.
                        packetSize = mtu - 3;
                    }
                    ready();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        // Each write's completion frees the link for the next queued piece.
                        writing = false;
                        writeNext();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied on the binder thread before posting, since the next notification replaces the
            // characteristic's value.
            final byte[] value = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) {
                        receive(value);
                    }
                }
            });
        }
    };

    /**
     * The link is up: keep the watch, tell the screens, and read its information and functions.
     */
    private void ready() {
        // Runs once per link; a repeated MTU callback changes nothing.
        if (iscon) {
            return;
        }
        iscon = true;
        isRead = false;
        infoRead = false;
        functionRead = false;
        myDevice = gatt.getDevice();
        String name = myDevice.getName();
        Tools.saveString(Tools.KEY_BLE_ADDRESS, myDevice.getAddress(), context);
        Tools.saveString(Tools.KEY_BLE_NAME, name, context);
        // is_auto_upgrade is true only for a name containing dfu, in any letter case.
        MyBleService.is_auto_upgrade = name != null && name.toLowerCase().contains("dfu");
        Log.d(TAG, "connected to " + name);
        // Screens hear 103 before the two requests go out; isRead stays false until handle() has
        // seen both the 0x0200 and 0x0201 frames.
        notifyKey(103);
        sendMsg(Tools.makeSend(new byte[]{0x02, 0x00, 0x47, 0x43}));
        sendMsg(Tools.makeSend(new byte[]{0x02, 0x01}));
    }

    // ---------------------------------------------------------------- frames

    /**
     * Writes a whole frame, in pieces of the link's size; from any thread.
     */
    public void sendMsg(final byte[] frame) {
        // Posted so that the piece queue is touched only on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // writeChar is set when services are found and cleared by close(); without it the
                // frame is dropped, not kept for later.
                if (writeChar == null) {
                    Log.d(TAG, "not connected, dropped " + Tools.logbyte(frame));
                    return;
                }
                // Frames are queued whole on one thread, so their pieces are never interleaved.
                packets.addAll(MyBleService.splitAry(frame, packetSize));
                writeNext();
            }
        });
    }

    private void writeNext() {
        // Nothing to do while a write is in flight, the queue is empty or the link is closed.
        if (writing || packets.isEmpty() || gatt == null) {
            return;
        }
        writeChar.setValue(packets.poll());
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // writeCharacteristic false means the stack did not start the write, so writing stays
        // false and writeNext is posted to run again.
        writing = gatt.writeCharacteristic(writeChar);
        if (!writing) {
            Log.d(TAG, "write refused");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeNext();
                }
            });
        }
    }

    /**
     * Drops the pieces not yet written.
     */
    public void clearRequest() {
        packets.clear();
    }

    /**
     * Has the system read the watch's services again (hidden BluetoothGatt.refresh).
     */
    public void refreshCache() {
        if (gatt == null) {
            return;
        }
        try {
            // refresh is hidden from the public API, so it is looked up by name; any failure is
            // only logged.
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            refresh.invoke(gatt);
        } catch (Exception e) {
            Log.d(TAG, "refresh: " + e);
        }
    }

    /**
     * Adds a notified piece and hands on every whole frame in it; a frame with a wrong CRC is
     * dropped, a length below the smallest frame drops what has come so far.
     */
    void receive(byte[] value) {
        received = Tools.byteMerger(received, value);
        // A frame starts with a two-byte op and a two-byte little-endian total length that counts
        // the CRC; e.g. bytes 0x0A 0x00 at 2 and 3 give a 10-byte frame of 4 header bytes, 4 data
        // bytes and 2 CRC bytes.
        while (received.length >= 4) {
            int len = (received[2] & 0xff) | (received[3] & 0xff) << 8;
            // Below 6 there is no room for the header and the CRC, so nothing in the buffer can be
            // trusted and it is all dropped.
            if (len < 6) {
                Log.d(TAG, "bad length, dropped " + Tools.logbyte(received));
                received = new byte[0];
                return;
            }
            // Incomplete frame: wait for the next notification.
            if (received.length < len) {
                return;
            }
            byte[] frame = Arrays.copyOf(received, len);
            // The rest stays buffered, and the loop goes on while another header is there, so one
            // notification can hold several frames.
            received = Arrays.copyOfRange(received, len, received.length);
            // CRC over all but the last two bytes, compared byte by byte with them; a bad frame is
            // skipped and the next one still read.
            byte[] crc = MyApplication.getInstance().makeCRC(Arrays.copyOf(frame, len - 2));
            if (crc[0] != frame[len - 2] || crc[1] != frame[len - 1]) {
                Log.d(TAG, "bad CRC, dropped " + Tools.logbyte(frame));
                continue;
            }
            Map<String, Object> map = message(1);
            map.put("smsg", frame);
            map.put("", frame);
            // Observers get the frame before handle() acts on it.
            SubObserver.getInstance().notifyData(map);
            handle(frame);
        }
    }

    /**
     * What the layer itself does with a frame: keep the watch's information, post the events,
     * send the broadcasts.
     */
    private void handle(byte[] f) {
        // The op is read big-endian, while the length is little-endian.
        int op = (f[0] & 0xff) << 8 | (f[1] & 0xff);
        // For frames with a data byte before the CRC, the result is that first data byte, signed;
        // otherwise 0.
        int result = f.length > 6 ? f[4] : 0;
        EventBus bus = EventBus.getDefault();
        switch (op) {
            case 0x0200:
                // Reads bytes 4 to 10 plus the 2 CRC bytes, hence 13.
                if (f.length < 13) {
                    break;
                }
                int main = f[4], sub = f[5];
                SPUtils.put(context, "electricity", f[6] & 0xff);
                Tools.saveInt("isRealtek", f[7], context);
                // main.sub as one number: version 4.5 gives 45 and stores 1, version 4.4 gives 44
                // and stores 0.
                Tools.saveInt("over44", main * 10 + sub > 44 ? 1 : 0, context);
                Tools.saveInt("ecg_electrode", f[8], context);
                SPUtils.put(context, "bloodSugarVersion", f[9] + "." + f[10]);
                bus.post(new DeviceBaseInfoData(main, sub));
                infoRead = true;
                checkRead();
                break;
            case 0x0201:
                SupportFunctionSPUtils.put(context, "alarmCount", f[4] & 0xff);
                for (int i = 0; i < ProtocolWriter.FUNCTION_KEYS.length; i++) {
                    // Function i is bit i % 8 of byte 5 + i / 8, lowest bit first; e.g. i = 10 is
                    // bit 2 of byte 6. Bits that fall in the CRC bytes or past the frame read as
                    // 0.
                    int at = 5 + i / 8;
                    int bit = at < f.length - 2 ? f[at] >> (i % 8) & 1 : 0;
                    SupportFunctionSPUtils.put(context, ProtocolWriter.FUNCTION_KEYS[i], bit);
                }
                functionRead = true;
                checkRead();
                break;
            case 0x0203:
                broadcast(new Intent("action.device.type").putExtra("data", f));
                break;
            case 0x0600:
                // Three 32-bit words at 4, 8 and 12 plus the CRC need 18 bytes; they are passed in
                // the order 4, 12, 8.
                if (f.length < 18) {
                    break;
                }
                bus.post(new RealTimeSportData(int32(f, 4), int32(f, 12), int32(f, 8)));
                break;
            case 0x0601:
                broadcast(new Intent("heart.intent.action").putExtra("", f));
                break;
            case 0x0603:
                bus.post(new RealTimeBloodData());
                break;
            case 0x060C:
                if (f[4] == 0) {
                    broadcast(new Intent("sports.close"));
                }
                break;
            case 0x0102:
                bus.post(new TargetSettingData(result));
                break;
            case 0x0103:
                bus.post(new UserInfoResultData(result));
                break;
            case 0x0104:
                bus.post(new UnitSettingData(result));
                break;
            case 0x0105:
                bus.post(new LongsitSettingData(result));
                break;
            case 0x0107:
                bus.post(new HeartRateAlarmData(result));
                break;
            case 0x0109:
                bus.post(new BrightnessSettingData(result));
                break;
            case 0x010A:
                bus.post(new BloodPressureData(result));
                break;
            case 0x010F:
                bus.post(new DonotDisturbeData(result));
                break;
            case 0x0115:
                bus.post(new SkinColorData(result));
                break;
            case 0x0300:
                bus.post(new FindBandData(result));
                break;
            default:
                break;
        }
    }

    /**
     * Once the information and the function list are in: tell the screens, and start the sync.
     */
    private void checkRead() {
        // Both frames are needed, in either order, and the sync starts once per link.
        if (!infoRead || !functionRead || isRead) {
            return;
        }
        isRead = true;
        broadcast(new Intent("intent.checked.info"));
        HealthApplication.isInit = true;
        EventBus.getDefault().post(new SyncData());
    }

    private void broadcast(Intent intent) {
        // The package limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static int int32(byte[] f, int at) {
        // Little-endian: bytes 0x10 0x27 0x00 0x00 give 0x2710, which is 10000.
        return (f[at] & 0xff) | (f[at + 1] & 0xff) << 8 | (f[at + 2] & 0xff) << 16 | (f[at + 3] & 0xff) << 24;
    }

    private static Map<String, Object> message(int key) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("charIndex", 0);
        return map;
    }

    private void notifyKey(int key) {
        SubObserver.getInstance().notifyData(message(key));
    }
}
