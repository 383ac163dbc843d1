/*
 * LitePal-backed record of a water box on a device, holding its line, EC and water readings and an
 * update time, with static lookups over the stored rows. waterboxId is declared unique, so
 * findWaterBoxById matches at most one row.
 */
package com.example.coastredwoodtech.dbBean;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DBWaterbox extends LitePalSupport {

    @Column(nullable = false)
    private int deviceId;

    @Column(defaultValue = "0", nullable = false)
    private int updateTime;

    @Column(unique = true)
    private int waterboxId;

    @Column(nullable = false)
    private int line;

    /**
     * The EC and water readings default to 0 until they are set.
     */
    @Column(defaultValue = "0", nullable = false)
    private float ecValue;

    @Column(defaultValue = "0", nullable = false)
    private float waterValue;

    public float getEcValue() {
        return ecValue;
    }

    public void setEcValue(float ecValue) {
        this.ecValue = ecValue;
    }

    public float getWaterValue() {
        return waterValue;
    }

    public void setWaterValue(float waterValue) {
        this.waterValue = waterValue;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public static int itemCount() {
        // Loads every water box row, across all devices, just to count the rows.
        return LitePal.findAll(DBWaterbox.class).size();
    }

    public int getWaterboxId() {
        return waterboxId;
    }

    public void setWaterboxId(int waterboxId) {
        this.waterboxId = waterboxId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public static DBWaterbox findWaterBoxById(int waterBoxId){
        // The id is passed as a string bound to the query's placeholder, and the first matching
        // row is returned.
        return  LitePal.select().where("waterboxId = ?",String.valueOf(waterBoxId)).findFirst(DBWaterbox.class);
    }
}
