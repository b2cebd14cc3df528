/*
 * Stores three rows per table for chapter c1 and one line-walking row for c2 through
 * GreenDaoHelper. It then checks counts, limited newest-first reads, photo lookups by time, and
 * deletes that clear c1 only.
 */
package cn.teltevex.abi.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoHelperTest {
    private final GreenDaoHelper helper = GreenDaoHelper.getInstance();

    @Test
    public void storesSensorRowsAndGivesThemBackByChapter() {
        for (int i = 0; i < 3; i++) {
            // The c1 rows are built from i = 0, 1, 2, so the order they were stored in can be read
            // back from their values.
            helper.insertLineWalkingPoint(new LineWalkingBean(null, "c1", i, "1", "0", "1", "0", String.valueOf(i)));
            helper.insertEludeObstaclePoint(new EludeObstacleBean(null, "c1", i, "L" + i, "R" + i));
            // Photo times of 1000, 1001 and 1002 ms give the time order that the photo lookups
            // below rely on.
            helper.insertCameraData(new CameraBean(null, "c1", "/frames/" + i + ".jpg", 1000L + i));
        }
        helper.insertLineWalkingPoint(new LineWalkingBean(null, "c2", 0, "0", "0", "0", "0", "0"));

        assertEquals(3, helper.getLineWalkingNum("c1"));
        assertEquals(1, helper.getLineWalkingNum("c2"));
        assertEquals(3, helper.getObstacleNum("c1"));

        // A limit of 2 gives the two newest rows, newest first, so the row from i = 2 leads.
        List<LineWalkingBean> latestTwo = helper.getLineWalkingPoints("c1", 2);
        assertEquals(2, latestTwo.size());
        assertEquals("2", latestTwo.get(0).getIR5());
        // A limit of 0 returns every row of the chapter, here 3.
        assertEquals(3, helper.getLineWalkingPoints("c1", 0).size());
        assertEquals("R2", helper.getObstaclePoints("c1", 1).get(0).getRightVal());

        assertEquals("/frames/2.jpg", helper.getLastPhoto("c1").getPath());
        assertEquals(3, helper.getAllPhotos("c1").size());
        // Only strictly earlier photos count: 1001 has 1000 before it, while 1000 has none.
        assertTrue(helper.hasPrevPhoto("c1", 1001L));
        assertFalse(helper.hasPrevPhoto("c1", 1000L));
        assertEquals(1000L, helper.getPrevPhoto("c1", 1001L).getTime());

        helper.deleteLineWalkingData("c1");
        helper.deleteObstacleData("c1");
        helper.deleteCameraData("c1");
        assertEquals(0, helper.getLineWalkingNum("c1"));
        // The c2 row outlives the c1 delete, so deletes are per chapter.
        assertEquals(1, helper.getLineWalkingNum("c2"));
        assertEquals(0, helper.getObstacleNum("c1"));
        assertEquals(0, helper.getAllPhotos("c1").size());
    }
}
