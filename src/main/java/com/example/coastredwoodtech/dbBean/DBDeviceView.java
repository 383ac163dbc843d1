/*
 * LitePal-backed grid of cells for a device. Each row holds one x/y position and the id of the
 * plant placed there, with 0 meaning empty. initView creates the cells, updateView changes the
 * plant in one cell, and getAllPlantViewByDeviceId reads a device's cells back.
 */
package com.example.coastredwoodtech.dbBean;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DBDeviceView extends LitePalSupport {

    private int deviceId;

    @Column(defaultValue = "0", nullable = false)
    private int plantId;

    private int x;

    private int y;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getPlantId() {
        return plantId;
    }

    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    // Creates an empty cell (plantId 0) for every x/y position of the device.
    public static void initView(int deviceId, int row, int line) {
        for (int y = 0; y < row; y++) {
            for (int x = 0; x < line; x++) {
                DBDeviceView view = new DBDeviceView();
                view.setDeviceId(deviceId);
                view.setX(x);
                view.setY(y);
                view.setPlantId(0);
                view.save();
            }
        }
    }

    public static void updateView(int deviceId, int x, int y, int plantId) {
        // Relies on initView having already created the cell at this x/y for the device.
        DBDeviceView view = LitePal.where("deviceId=? and x=? and y=?", String.valueOf(deviceId), String.valueOf(x), String.valueOf(y)).findFirst(DBDeviceView.class);
        view.setPlantId(plantId);
        view.save();
    }

    public static List<DBDeviceView> getAllPlantViewByDeviceId(int deviceId) {
        // Cells with larger y come first. The query sets no order among cells that share the same
        // y.
        return LitePal.where("deviceId = ?", String.valueOf(deviceId)).order("y desc").find(DBDeviceView.class);
    }

}
