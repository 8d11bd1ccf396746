/*
 * Checks that a setRoleData event passed to QHUReport is uploaded to the role-record path of the
 * report host, carrying the role fields, the balance list and the device package. A second
 * identical event must send nothing, while a changed level uploads again. Each test starts its own
 * StandInServer and stops it afterwards. uploads() polls the requests that server recorded while
 * draining the main looper, because the upload needs both main-thread callbacks and time to
 * arrive.
 */
package com.qihoo.sdk.ureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QHUReportTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * roleId is fixed, so two calls with the same level give identical data. balance is a JSON
     * array held as a string, which the upload carries as a real array, as getJSONArray below
     * confirms.
     */
    private static HashMap<String, Object> roleData(String level) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("roleId", "r-17");
        data.put("roleLevel", level);
        data.put("balance", "[{\"id\":\"1\",\"num\":\"20\"}]");
        return data;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), rebuilding the list each round from every
     * request the report host has received. It stops once there are at least atLeast role-record
     * uploads and otherwise returns what it has, so a short count fails the caller's assertion
     * instead of hanging.
     */
    private List<StandInServer.Request> uploads(int atLeast) throws InterruptedException {
        List<StandInServer.Request> uploads = new ArrayList<StandInServer.Request>();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            uploads.clear();
            for (StandInServer.Request request : server.received(QcoinEndpoints.REPORT_HOST)) {
                if (request.path.equals("/7/role/rolerecord")) {
                    uploads.add(request);
                }
            }
            if (uploads.size() >= atLeast) {
                break;
            }
            Thread.sleep(50);
        }
        // One more idle runs any main-thread work queued by the last request before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        return uploads;
    }

    @Test
    public void roleDataIsUploadedOnceAndAnUnchangedReportIsSkipped() throws Exception {
        QHUReport.event(context, "setRoleData", roleData("12"));
        List<StandInServer.Request> uploads = uploads(1);

        assertEquals(1, uploads.size());
        JSONObject role = new JSONObject(QcoinEndpoints.roleJson(uploads.get(0)));
        assertEquals("setRoleData", role.getString("eventname"));
        assertEquals("12", role.getString("roleLevel"));
        assertEquals("20", role.getJSONArray("balance").getJSONObject(0).getString("num"));
        assertEquals(context.getPackageName(), role.getJSONObject("device").getString("package"));
        // The first request the report host received ends with /netcfg, so a config fetch precedes
        // the role upload.
        assertTrue(server.received(QcoinEndpoints.REPORT_HOST).get(0).path.endsWith("/netcfg"));

        QHUReport.event(context, "setRoleData", roleData("12"));
        // Asking for 2 makes the poll run its full time, so still finding 1 shows the unchanged
        // report was skipped rather than just late.
        assertEquals(1, uploads(2).size());

        QHUReport.event(context, "setRoleData", roleData("13"));
        // Level 13 differs from the last report, so a second upload has to arrive.
        assertEquals(2, uploads(2).size());
    }
}
