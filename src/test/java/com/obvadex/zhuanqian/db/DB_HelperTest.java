/*
 * Drives DB_Helper through saveData and deleteAll and reads the table back with PageTestBase's
 * recordLog and count helpers, polling with waitUntil because saves finish later. The second test
 * drops the table so that every insert fails and counts the logged failures.
 */
package com.obvadex.zhuanqian.db;

import static com.obvadex.zhuanqian.ui.activity.PageTestBase.count;
import static com.obvadex.zhuanqian.ui.activity.PageTestBase.recordLog;
import static com.obvadex.zhuanqian.ui.activity.PageTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.obvadex.zhuanqian.ui.activity.PageTestBase;
import com.obvadex.zhuanqian.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The record log: rows saved, dumped to GetDbData, cleared at hccount rows and by deleteAll. */
@RunWith(RobolectricTestRunner.class)
public class DB_HelperTest {
    @Before
    public void resetSingletons() throws Exception {
        // Clears the shared singletons through PageTestBase before each test.
        PageTestBase.resetSingletons();
    }

    @Test
    public void savesDumpsAndClears() throws Exception {
        DB_Helper log = DB_Helper.getInstance(RuntimeEnvironment.getApplication());
        log.saveData("播放完成", "上报成功: taskid: t1");
        log.saveData("版本更新", "版本更新检查失败");
        // Saves land later, so the test polls until the dump shows both rows.
        waitUntil("two rows", () -> count(recordLog(), "\nid: ") == 2);
        String dump = recordLog();
        assertTrue(dump, dump.contains("state: 播放完成\nresult: 上报成功: taskid: t1\ntime: "));
        assertTrue(dump, dump.contains("state: 版本更新\nresult: 版本更新检查失败\ntime: "));

        // up to one row short of hccount, then the saved row that reaches it clears the table
        int hccount = LogUtil.getIsLogEnable() ? 5000 : 1000;
        // With hccount 1000 (logging off), 997 filler rows plus the two saved rows make 999.
        fill(hccount - 3);
        // This save is row 1000, reaching hccount, so the table must empty.
        log.saveData("last", "row " + (hccount - 1));
        waitUntil("the clear", () -> recordLog().isEmpty());
        log.saveData("after", "first again");
        waitUntil("one row", () -> count(recordLog(), "\nid: ") == 1);
        // After the clear, the next row is expected to get id 1.
        assertTrue(recordLog().startsWith("\nid: 1\nstate: after\n"));

        log.deleteAll();
        waitUntil("deleteAll", () -> recordLog().isEmpty());

        // rows that raced past hccount: the next saved row clears them too
        fill(hccount + 1);
        log.saveData("past", "row " + (hccount + 2));
        waitUntil("the clear past hccount", () -> recordLog().isEmpty());
    }

    private static void fill(int rows) {
        // Rows go straight into the record table in one transaction, not through saveData, so no
        // clear check runs for them.
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < rows; i++) {
            ContentValues row = new ContentValues();
            row.put("state", "filler");
            row.put("result", "row " + i);
            db.insert("record", null, row);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Test
    public void failingCountQueryRecordsOneError() throws Exception {
        // Without the table, every insert fails.
        DatabaseManager.getInstance().openWritableDatabase().execSQL("drop table record");
        DB_Helper.getInstance(RuntimeEnvironment.getApplication()).saveData("播放完成", "上报成功");
        // each save's insert fails and is logged: the row, then its one db_error, and no more
        waitUntil("two failed inserts", () -> failedInserts() >= 2);
        // The pause lets any further attempts show up before the exact count is checked.
        Thread.sleep(500);
        assertEquals(2, failedInserts());
    }

    private static long failedInserts() {
        // Android's SQLiteDatabase logs "Error inserting" under its own tag each time an insert
        // fails.
        return ShadowLog.getLogsForTag("SQLiteDatabase").stream().filter(l -> l.msg.startsWith("Error inserting")).count();
    }
}
