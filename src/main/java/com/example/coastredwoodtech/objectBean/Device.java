/*
 * Wraps the DBDevice row that matches a device id and reads and writes its fields through LitePal.
 * Setters copy the value into the row and save it. Plants and water boxes are not held here; each
 * call runs a fresh query filtered by this device's id.
 */
package com.example.coastredwoodtech.objectBean;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.dbBean.DBPlant;
import com.example.coastredwoodtech.dbBean.DBWaterbox;

import java.util.List;

import org.litepal.LitePal;

public class Device {

    private int deviceId; // 设备编号
    private DBDevice dbDevice = null;

    public Device(int deviceId)
    {
        this.deviceId = deviceId;
        // findFirst returns null when no row matches. The type, size, user id, name and
        // update-time methods all dereference dbDevice, so a row with this id must exist.
        dbDevice = LitePal.where("deviceId = ?", String.valueOf(deviceId)).findFirst(DBDevice.class);
    }

    public int getDeviceId() { return deviceId; }

    public int getType() { return dbDevice.getType(); }
    public void setType(int type) {
        // Saves only when the value differs, which avoids writing unchanged values. The line, row
        // and name setters follow the same pattern.
        if( type != dbDevice.getType()) {
            dbDevice.setType(type);
            dbDevice.save();
        }
    }

    public int getTotalLine() { return dbDevice.getTotalLine(); }
    public void setTotalLine(int totalLine) {
        if(totalLine != dbDevice.getTotalLine()) {
            dbDevice.setTotalLine(totalLine);
            dbDevice.save();
        }
    }

    public int getTotalRow() { return dbDevice.getTotalRow(); }
    public void setTotalRow(int totalRow) {
        if(totalRow != dbDevice.getTotalRow()) {
            dbDevice.setTotalRow(totalRow);
            dbDevice.save();
        }
    }

    public String getUserId() { return dbDevice.getUserId(); }

    public void deleteInstance()
    {
        if(dbDevice != null)
        {
            dbDevice.delete();
        }
    }

    // 获取多个对象
    public List<DBPlant> getAllPlants() {
        // Plants come back with the highest yPosition first, and water boxes (below) with the
        // lowest line first.
        return LitePal.where("deviceId = ?", String.valueOf(this.deviceId)).order("yPosition desc").find(DBPlant.class);
    }

    public List<DBWaterbox> getAllWaterboxs() {return LitePal.where("deviceId = ?", String.valueOf(this.deviceId)).order("line asc").find(DBWaterbox.class);}

    public String getDeviceName() {
        String name = dbDevice.getDeviceName();
        // A null stored name is reported as an empty string, so callers can test for emptiness
        // without a null check.
        return name==null?"":name;
    }

    public void setDeviceName(String deviceName) {
        // deviceName must not be null, since equals is called on it. A null stored name never
        // equals a non-null argument, so it gets saved.
        if(!deviceName.equals(dbDevice.getDeviceName())) {
            dbDevice.setDeviceName(deviceName);
            dbDevice.save();
        }
    }

    public void setUpdateTime(int updateTime){
        // Unlike the other setters, this one saves on every call, even if the value is unchanged.
        dbDevice.setUpdateTime(updateTime);
        dbDevice.save();
    }
}
