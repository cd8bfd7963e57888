package com.zalderia.health.dfu.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * This class represent the {@link android.bluetooth.BluetoothDevice} together with RSSI value and device name.
 */
public class ExtendedBluetoothDevice {
    final static int NO_RSSI = -1000;
    public final BluetoothDevice device;
    public String name;
    /**
     * RSSI from last scan result
     */
    public int rssi;
    /**
     * A flag set when a device is bonded. It will be shown on the list after disconnection.
     */
    public boolean isBonded;

    public ExtendedBluetoothDevice(ScanResult scanResult) {
        this.device = scanResult.getDevice();
        this.name = scanResult.getScanRecord() != null ?
                scanResult.getScanRecord().getDeviceName() : null;
        this.rssi = scanResult.getRssi();
        this.isBonded = false;
    }

    public ExtendedBluetoothDevice(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName();
        this.rssi = NO_RSSI;
        this.isBonded = true;
    }

    public boolean matches(final ScanResult scanResult) {
        return device.getAddress().equals(scanResult.getDevice().getAddress());
    }
}
