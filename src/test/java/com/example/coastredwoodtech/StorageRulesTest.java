/*
 * Checks the LitePal-backed storage rules of DBDevice, DBDeviceView and DBWaterbox, each test
 * working on rows it saves itself.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.dbBean.DBWaterbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The storage rules the home screen and the plant grid rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    /**
     * updateTime is ten times the id, so id 7 gets 70; the test fails if the save is refused.
     */
    private static DBDevice device(int id, String user, int type) {
        DBDevice device = new DBDevice();
        device.setDeviceId(id);
        device.setUserId(user);
        device.setType(type);
        device.setUpdateTime(id * 10);
        assertTrue(device.save());
        return device;
    }

    @Test
    public void devicesAreFoundByUserInTypeOrder() {
        device(5, "alice", 3);
        device(6, "bob", 1);
        device(7, "alice", 1);
        // alice owns 5 with type 3 and 7 with type 1, so type order puts 7 first; a user with no
        // devices gets an empty list.
        assertEquals("7,5", DBDevice.getIdListString("alice"));
        assertEquals("", DBDevice.getIdListString("nobody"));
        // The highest updateTime among alice's devices is 70, from device 7.
        assertEquals(70, LitePal.select("updateTime").where("userId==?", "alice").order("updateTime desc").findFirst(DBDevice.class).getUpdateTime());
        // Device 5 belongs to alice, so looking it up for bob gives null.
        assertNull(DBDevice.findDeviceById(5, "bob"));
        assertNull(DBDevice.findDeviceById(99));
    }

    @Test
    public void savingAFoundRowUpdatesIt() {
        device(5, "alice", 2);
        // A device saved without a name reads back as a single space.
        assertEquals(" ", DBDevice.findDeviceById(5).getDeviceName());
        DBDevice found = DBDevice.findDeviceById(5, "alice");
        found.setDeviceName("阳台");
        assertTrue(found.save());
        // Saving the found row changed it in place, and the table still holds one row.
        assertEquals(1, LitePal.findAll(DBDevice.class).size());
        assertEquals("阳台", DBDevice.findDeviceById(5).getDeviceName());
        found.delete();
        assertNull(DBDevice.findDeviceById(5));
    }

    @Test
    public void gridCellsAreUpdatedInPlaceHighestRowFirst() {
        DBDeviceView.initView(1, 2, 3);
        // initView for device 1 with 2 and 3 gives 2 × 3 = 6 cells; updateView sets one cell's
        // plant to 55 without adding a row.
        DBDeviceView.updateView(1, 2, 0, 55);
        List<DBDeviceView> cells = DBDeviceView.getAllPlantViewByDeviceId(1);
        assertEquals(6, cells.size());
        // The first cell has y 1 and the updated cell comes last, matching highest row first.
        assertEquals(1, cells.get(0).getY());
        assertEquals(55, cells.get(5).getPlantId());
        assertEquals(6, LitePal.findAll(DBDeviceView.class).size());
    }

    @Test
    public void aSecondWaterBoxWithTheSameIdIsRefused() {
        DBWaterbox first = new DBWaterbox();
        first.setWaterboxId(11);
        first.setDeviceId(1);
        first.setLine(1);
        assertTrue(first.save());
        DBWaterbox second = new DBWaterbox();
        second.setWaterboxId(11);
        second.setDeviceId(2);
        second.setLine(2);
        // The second save with waterbox id 11 is refused, so the first row, device 1, stays and
        // the count is 1.
        assertFalse(second.save());
        assertEquals(1, DBWaterbox.findWaterBoxById(11).getDeviceId());
        assertEquals(1, DBWaterbox.itemCount());
    }
}
