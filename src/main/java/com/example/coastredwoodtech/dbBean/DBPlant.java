/*
 * Holds one stored plant as a LitePal row: plant and device ids, moisture and EC readings, type,
 * state, grid cell, user, an update time and a date. The setters and getters only copy fields.
 * Writing goes through LitePalSupport's save, and findPlantById reads a row back by plantId.
 */
package com.example.coastredwoodtech.dbBean;

import java.util.Date;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * LitePal row for one plant of device deviceId at column xPosition, row yPosition, with its
 * moisture (shidu) and EC readings. state 0 means the plant is not in place.
 */
public class DBPlant extends LitePalSupport {

    @Column(nullable = false)
    private int plantId;

    @Column(nullable = false)
    private int deviceId;

    /**
     * The readings columns default to 0, so a row saved before any reading holds 0 for both.
     */
    @Column(defaultValue = "0", nullable = false)
    private float ecValue;

    @Column(defaultValue = "0", nullable = false)
    private float shiduValue;

    private int type;

    private int state;

    private int xPosition;

    private int yPosition;

    private String userId;

    /**
     * Kept as an int column with default 0; a row saved without an update time holds 0.
     */
    @Column(defaultValue = "0", nullable = false)
    private int updateTime;

    private Date date;

    public int getPlantId() {
        return plantId;
    }

    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public float getEcValue() {
        return ecValue;
    }

    public void setEcValue(float ecValue) {
        this.ecValue = ecValue;
    }

    public float getShiduValue() {
        return shiduValue;
    }

    public void setShiduValue(float shiduValue) {
        this.shiduValue = shiduValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setXPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public void setYPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns null when no row has this plantId.
     */
    public static DBPlant findPlantById(int plantId) {
        // The id is bound to the placeholder as a string; findFirst returns only the first match,
        // so if several rows share a plantId only one is seen.
        return LitePal.where("plantId = ?", String.valueOf(plantId)).findFirst(DBPlant.class);
    }
}
