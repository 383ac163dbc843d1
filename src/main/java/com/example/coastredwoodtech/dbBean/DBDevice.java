/*
 * LitePal-backed record of a device that belongs to a user, holding its name, type and grid size
 * in lines and rows, plus static queries over the stored rows. Single lookups filter by deviceId
 * and optionally by userId. The list query returns a user's devices ordered by type, and getIdList
 * and getIdListString reduce that list to its device ids.
 */
package com.example.coastredwoodtech.dbBean;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DBDevice extends LitePalSupport {

    @Column(nullable = false)
    private int deviceId;

    @Column(defaultValue = "0", nullable = false)
    private int updateTime;

    @Column(defaultValue = " ", nullable = false)
    private String deviceName;

    @Column(nullable = false)
    private int totalLine;

    @Column(nullable = false)
    private int totalRow;

    @Column(nullable = false)
    private String userId;

    @Column(nullable = false)
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalLine() {
        return totalLine;
    }

    public void setTotalLine(int totalLine) {
        this.totalLine = totalLine;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public static DBDevice findDeviceById(int deviceId) {
        // Matches on deviceId alone, so if the same id is stored for several users it returns
        // whichever row comes first.
        return LitePal.select().where("deviceId = ?", String.valueOf(deviceId)).findFirst(DBDevice.class);
    }

    public static DBDevice findDeviceById(int deviceId, String userId) {
        return LitePal.select().where("deviceId = ? and userId = ?", String.valueOf(deviceId), userId).findFirst(DBDevice.class);
    }

    public static List<DBDevice> findDeviceListByUserId(String userId) {
        // Sorted by ascending type, and getIdList and getIdListString keep that order.
        return LitePal.select().where("userId == ?", userId).order("type asc").find(DBDevice.class);
    }

    public static List<Integer> getIdList(String userId) {
        List<Integer> lists = new ArrayList<>();
        List<DBDevice> list = DBDevice.findDeviceListByUserId(userId);
        // Copies the ids in query order, giving an empty list when the user has no devices.
        for (int i = 0; i < list.size(); i++) {
            lists.add(list.get(i).getDeviceId());
        }
        return lists;
    }

    // Comma-separated device ids of the user, or "" if there are none.
    @SuppressLint("DefaultLocale")
    public static String getIdListString(String userId) {
        String str = "";
        List<DBDevice> list = DBDevice.findDeviceListByUserId(userId);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                str = String.format("%s%d,", str, list.get(i).getDeviceId());
            }
            // Drops the trailing comma: ids 3 and 7 build "3,", then "3,7,", and end as "3,7".
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
