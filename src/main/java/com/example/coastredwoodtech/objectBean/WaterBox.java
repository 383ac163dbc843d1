/*
 * Wraps the DBWaterbox row for a water box id and reads and writes its fields through LitePal.
 * Each setter saves the row only when the new value differs from the stored one. The type and
 * device name are not stored on the water box. They are looked up on demand from the DBDevice row
 * that shares its deviceId.
 */
package com.example.coastredwoodtech.objectBean;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.dbBean.DBWaterbox;

import org.litepal.LitePal;

public class WaterBox {
    private int waterboxId; // 水槽编号
    private DBWaterbox dbWaterbox = null;

    public WaterBox(int waterboxId){
        this.waterboxId = waterboxId;
        // findFirst returns null when no row has this id. Every method except getWaterboxId then
        // dereferences null, so the row must exist.
        dbWaterbox = LitePal.where("waterboxId = ?", String.valueOf(waterboxId)).findFirst(DBWaterbox.class);
    }

    public int getWaterboxId() { return waterboxId; }

    public int getDeviceId() { return dbWaterbox.getDeviceId(); }
    public void setDeviceId(int deviceId) {
        if( deviceId != dbWaterbox.getDeviceId()) {
            dbWaterbox.setDeviceId(deviceId);
            dbWaterbox.save();
        }
    }

    public float getEcValue() { return dbWaterbox.getEcValue(); }
    public void setEcValue(float ecValue) {
        if(ecValue != dbWaterbox.getEcValue()) {
            dbWaterbox.setEcValue(ecValue);
            dbWaterbox.save();
        }
    }

    public int getLine() { return dbWaterbox.getLine(); }
    public void setLine(int line) {
        if(line != dbWaterbox.getLine()) {
            dbWaterbox.setLine(line);
            dbWaterbox.save();
        }
    }

    public float getWaterValue() { return dbWaterbox.getWaterValue(); }
    public void setWaterValue(float waterValue) {
        if(waterValue != dbWaterbox.getWaterValue()) {
            dbWaterbox.setWaterValue(waterValue);
            dbWaterbox.save();
        }
    }

    /**
     * Each call runs a new query for the owning DBDevice and caches nothing. If no device has that
     * id, the chained call on the result fails, and getDeviceName below works the same way.
     */
    public int getType(){ return LitePal.where("deviceId = ?", String.valueOf(dbWaterbox.getDeviceId())).findFirst(DBDevice.class).getType();}
    public String getDeviceName() {
        return LitePal.where("deviceId = ?", String.valueOf(dbWaterbox.getDeviceId())).findFirst(DBDevice.class).getDeviceName();
    }
}
