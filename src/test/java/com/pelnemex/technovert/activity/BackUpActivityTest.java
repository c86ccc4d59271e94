/*
 * Robolectric tests that reach BackUpActivity through MainActivity's menu. They check CSV and
 * database export to external storage, sharing by email through a content URI, the screen shown
 * when storage is unmounted, and an import that takes the app's own database and refuses other
 * files. setUp mounts storage, grants both storage permissions and runs AsyncTask work inline. The
 * main looper is idled after each action so posted results arrive. The tests read the activity's
 * exportedFile field and call checkDbIsValid directly.
 */
package com.pelnemex.technovert.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.pelnemex.technovert.R;
import com.pelnemex.technovert.common.PeriodKeeper;
import com.pelnemex.technovert.data.Act;
import com.pelnemex.technovert.data.DBHelper;
import com.pelnemex.technovert.data.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {
    /**
     * The same application context serves every DBHelper and the database path, so seeded rows are
     * the ones the activities read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage is mounted by default; the unmounted test overrides this before it opens the
        // activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both storage permissions are granted up front, so the activity's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The export's background work runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Act "read" (target 2 h a week) with one record. */
    private Record addActAndRecord(long start, long end) {
        // The target is 7200000 ms, which is 2 h. Period type 1 is Week, so the CSV row should
        // show 02:00:00 and Week.
        Act act = new Act();
        act.setName("read");
        act.setColor("#303F9F");
        act.setIcon("ic_work_black_24dp");
        act.setTargetTime(7200000);
        act.setTargetPeriodType(1);
        new DBHelper(app).addAct(act);
        Record record = new Record();
        // The act's id comes from the database, so it is read back; get(0) works because this is
        // the only act.
        record.setActNo(new DBHelper(app).getActs().get(0).getId());
        record.setStarted(start);
        record.setEnded(end);
        new DBHelper(app).addRecord(record);
        return record;
    }

    private BackUpActivity openBackUp() {
        // Going through the real menu item makes the test use the intent MainActivity builds.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.item_backup);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BackUpActivity.class, intent).setup().get();
    }

    private File export(BackUpActivity backUp) {
        // The executor override runs the background work during the click, but its result is
        // posted. exportedFile is set only after the looper is idled.
        backUp.findViewById(R.id.button_export_DB).performClick();
        ShadowLooper.idleMainLooper();
        return backUp.exportedFile;
    }

    /** Clicks Import and chooses the file in the picker, as its Select button does. */
    private void importFile(BackUpActivity backUp, File file) throws Exception {
        backUp.findViewById(R.id.button_import_DB).performClick();
        // The picker's private callbacks field is read by reflection and called with one path,
        // just as a selection would call it.
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(picker)).onSelectedFilePaths(new String[]{file.getPath()});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void csvExportSavesOneLinePerRecordUnderTodaysName() throws Exception {
        // The record lasts 3725000 ms, which is 1 h 2 min 5 s and gives the 01:02:05 duration
        // column.
        Record record = addActAndRecord(1000000, 1000000 + 3725000);
        BackUpActivity backUp = openBackUp();
        // The date is taken before the export and compared again after it, so an export that
        // crosses midnight still matches one of the two days.
        String before = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File first = export(backUp);
        assertEquals("Exported to the TimeTracker folder", ShadowToast.getTextOfLatestToast());
        // A second export on the same day gets "i" before ".csv" and does not overwrite the first
        // file.
        File second = export(backUp);
        String day = first.getName().substring(0, before.length());
        assertTrue(day.equals(before) || day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        File folder = new File(Environment.getExternalStorageDirectory(), "TimeTracker");
        assertEquals(new File(folder, day + ".csv"), first);
        assertEquals(new File(folder, day + "i.csv"), second);
        SimpleDateFormat time = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        // The expected file is a header line, then one row for the record, whose id is 1 in a
        // fresh database. Its times use minute precision in the default locale.
        assertEquals(Arrays.asList("RECORD ID, START TIME, END TIME, DURATION, ACTIVITY NO, "
                        + "ACTIVITY NAME, TARGET TIME, TARGET TYPE",
                "1," + time.format(new Date(record.getStarted())) + ","
                        + time.format(new Date(record.getEnded())) + ",01:02:05,"
                        + record.getActNo() + ",read,02:00:00,Week"), Files.readAllLines(first.toPath()));
    }

    @Test
    public void databaseExportSendsACopyOfTheAppDatabaseByEmail() throws Exception {
        addActAndRecord(1000000, 2000000);
        BackUpActivity backUp = openBackUp();
        // These radio buttons select the raw database file and sending by email in place of the
        // CSV default.
        backUp.findViewById(R.id.radio_button_db_file).performClick();
        backUp.findViewById(R.id.radio_button_by_email).performClick();
        File exported = export(backUp);

        assertTrue(exported.getName().endsWith(".db"));
        // The exported file must match track_time.db byte for byte.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("track_time.db").toPath()),
                Files.readAllBytes(exported.toPath()));
        Intent send = shadowOf(backUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is built from the file provider authority as it stands, the time_tracker path
        // and the exported file name.
        assertEquals("content://com.pelnemex.tackschedule.fileprovider/time_tracker/" + exported.getName(),
                uri.toString());
    }

    @Test
    public void unmountedStorageHidesContentAndShowsNoSdCardText() {
        // This is set before the activity opens, so onCreate sees unmounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BackUpActivity backUp = openBackUp();
        assertEquals(View.INVISIBLE, backUp.findViewById(R.id.backup_DB_content).getVisibility());
        TextView text = backUp.findViewById(R.id.backup_DB_no_SDCard_found_text_view);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("No SD card found: storage is not mounted.", text.getText().toString());
    }

    @Test
    public void importOfValidDatabaseReplacesDataAndBringsBackMainActivity() throws Exception {
        // The record runs from the start of today's period until now, so it appears in today's
        // history after the import.
        addActAndRecord(new PeriodKeeper().getPeriodStartTime(), System.currentTimeMillis());
        File backup = new File(app.getCacheDir(), "backup.db");
        // The copy is taken while the act and record exist, and both are then deleted. Only an
        // import that works can bring them back.
        Files.copy(app.getDatabasePath("track_time.db").toPath(), backup.toPath());
        DBHelper db = new DBHelper(app);
        db.deleteRecord(db.getRecords(0, Long.MAX_VALUE).get(0));
        db.deleteAct(db.getActs().get(0));

        BackUpActivity backUp = openBackUp();
        importFile(backUp, backup);

        assertEquals("Database imported", ShadowToast.getTextOfLatestToast());
        // A successful import closes the backup screen and starts MainActivity; a new MainActivity
        // is built from that intent to check the restored data.
        assertTrue(backUp.isFinishing());
        Intent next = shadowOf(backUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView tracker = main.findViewById(R.id.tracker_list_view);
        // RecyclerView creates its item views only after measure and layout.
        tracker.measure(0, 0);
        tracker.layout(0, 0, 1000, 1000);
        // The stored name "read" is shown capitalised.
        assertEquals("Read", ((TextView) tracker.getChildAt(0).findViewById(R.id.act_name_text)).getText().toString());
        ListView history = main.findViewById(R.id.history_list_view);
        // The ListView is not laid out here, so its adapter builds the first row directly.
        assertEquals("Read", ((TextView) history.getAdapter().getView(0, null, history)
                .findViewById(R.id.report_act_name)).getText().toString());
    }

    @Test
    public void importRefusesFilesThatAreNotThisAppsDatabase() throws Exception {
        addActAndRecord(1000000, 2000000);
        byte[] appDatabase = Files.readAllBytes(app.getDatabasePath("track_time.db").toPath());
        BackUpActivity backUp = openBackUp();

        File text = new File(app.getCacheDir(), "notes.db");
        // This is plain text under a .db name. It is refused for its content, the activity stays
        // open and the app database stays unchanged.
        Files.write(text.toPath(), "not a database, just some text".getBytes());
        importFile(backUp, text);
        assertTrue(ShadowToast.showedToast("The file is not an SQLite database"));
        assertFalse(backUp.isFinishing());
        assertArrayEquals(appDatabase, Files.readAllBytes(app.getDatabasePath("track_time.db").toPath()));

        File other = new File(app.getCacheDir(), "other.db");
        // This is a real SQLite file, but its act_data table has only two columns. It fails the
        // app's own check and produces a different toast.
        SQLiteDatabase otherDb = SQLiteDatabase.openOrCreateDatabase(other, null);
        otherDb.execSQL("CREATE TABLE act_data (_id INTEGER PRIMARY KEY, name TEXT)");
        otherDb.close();
        assertFalse(backUp.checkDbIsValid(other));
        assertEquals("The database is not a Time Tracker database", ShadowToast.getTextOfLatestToast());

        assertTrue(backUp.checkDbIsValid(app.getDatabasePath("track_time.db")));
    }
}
