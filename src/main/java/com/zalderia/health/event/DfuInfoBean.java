/*
 * Carries a DFU-mode device name and MAC; toString prints "null" for unset fields.
 */
package com.zalderia.health.event;

public class DfuInfoBean {
    public String dfuDeviceName;//dfu模式的蓝牙名称
    public String dfuDeviceMac;//dfu模式的蓝牙MAC地址

    @Override
    public String toString() {
        return "" + dfuDeviceName + " mac " + dfuDeviceMac;
    }
}
