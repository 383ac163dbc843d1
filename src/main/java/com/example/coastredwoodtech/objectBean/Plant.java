/*
 * Presents one plant by combining two LitePal records: DBPlant for its device, type, readings and
 * date, and DBDeviceView for its x/y position. Setters for the DBPlant fields save only when the
 * value changes. Name, icons and view position are plain fields on this object and are never
 * stored. A plantId of 0 stands for an empty slot, and no records are loaded for it.
 */
package com.example.coastredwoodtech.objectBean;

import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.dbBean.DBPlant;

import java.util.Date;

import org.litepal.LitePal;

public class Plant {
    private int plantId; // 植物标号
    private DBPlant dbPlant = null;
    private DBDeviceView dbDeviceView = null;

    private String plantName; // 植物名称
    private int plantIcon; // 植物图标、
    private int plantShowIcon;//最右侧显示图标
    private int plantCheckedIcon;//选中图标
    private int viewPosition;//在定义好的性状列表中的位置

    /**
     * With plantId 0 both records stay null, so the device, type, reading, date and position
     * getters cannot be used on such an instance.
     */
    public Plant(int plantId)  // 0表示无数据
    {
        this.plantId = plantId;
        if(plantId == 0)
        {
            dbPlant = null;
            dbDeviceView = null;
        }
        else
        {
            dbPlant = LitePal.where("plantId = ?", String.valueOf(this.plantId)).findFirst(DBPlant.class);
            // Positions are read from this DBDeviceView record, not from DBPlant, even though
            // DBPlant is queried by coordinates in the other constructor.
            dbDeviceView = LitePal.where("plantId = ?", String.valueOf(this.plantId)).findFirst(DBDeviceView.class);
        }
    }

    /**
     * Only the DBPlant record is loaded, found by its coordinates. findFirst returns null when no
     * plant sits there, so dbPlant.getPlantId() would throw, and callers must pass an occupied
     * position.
     */
    public Plant(int xPosition,int yPosition){
        dbPlant=LitePal.where("xPosition = ? and yPosition=?",String.valueOf(xPosition),String.valueOf(yPosition)).findFirst(DBPlant.class);
        plantId=dbPlant.getPlantId();
    }

    public int getPlantId() { return plantId; }

    public int getDeviceId() { return dbPlant.getDeviceId(); }
    public void setDeviceId(int deviceId) {
        // Compares before saving so unchanged values cause no database write. The type, EC, shidu
        // and date setters repeat this.
        if( deviceId != dbPlant.getDeviceId()) {
            dbPlant.setDeviceId(deviceId);
            dbPlant.save();
        }
    }

    public int getType() { return dbPlant.getType(); }
    public void setType(int type) {
        if( type != dbPlant.getType()) {
            dbPlant.setType(type);
            dbPlant.save();
        }
    }

    public float getEcValue() { return dbPlant.getEcValue(); }
    public void setEcValue(float ecValue) {
        if(ecValue != dbPlant.getEcValue()) {
            dbPlant.setEcValue(ecValue);
            dbPlant.save();
        }
    }

    public float getShiduValue() { return dbPlant.getShiduValue(); }
    public void setShiduValue(float shiduValue) {
        if(shiduValue != dbPlant.getShiduValue()) {
            dbPlant.setShiduValue(shiduValue);
            dbPlant.save();
        }
    }

    public Date getDate() { return dbPlant.getDate(); }
    public void setDate(Date date) {
        if(date != dbPlant.getDate()) {
            dbPlant.setDate(date);
            dbPlant.save();
        }
    }



    /**
     * These display fields exist only in memory and must be set by the caller after construction.
     * They start as null or 0.
     */
    public String getPlantName() {
        return plantName;
    }
    public void setPlantName(String plantName) {
        this.plantName = plantName;
    }

    public int getPlantIcon() {
        return plantIcon;
    }
    public void setPlantIcon(int plantIcon) {
        this.plantIcon = plantIcon;
    }
    public int getPlantShowIcon() {
        return plantShowIcon;
    }
    public void setPlantShowIcon(int plantShowIcon) {
        this.plantShowIcon = plantShowIcon;
    }
    public int getPlantCheckedIcon() {
        return plantCheckedIcon;
    }
    public void setPlantCheckedIcon(int plantCheckedIcon) {
        this.plantCheckedIcon = plantCheckedIcon;
    }

    public int getYPosition(){ return dbDeviceView.getY();}

    public int getXPosition(){ return dbDeviceView.getX();}

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }
}
