/*
 * Stores activities and their timed records in two SQLite tables, act_data and act_history, and
 * reads them back as Act and Record objects. Every method opens the database, runs one query or
 * change and closes it again, so no connection is held between calls. Reads map cursor columns by
 * position, so the column order in the CREATE statements and the SELECT lists must stay in step
 * with the index numbers. The order of the activity list comes from a shared preference that is
 * read once, in the constructor.
 */
package com.pelnemex.technovert.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper implements DBContract {
    /**
     * Passed to SQLiteOpenHelper; onCreate runs only when no database file exists yet, so raising
     * this number sends existing installs through onUpgrade instead.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "track_time.db";
    /**
     * ORDER BY fragments that getActs appends after its sort on started; COLLATE NOCASE makes the
     * name sort ignore letter case.
     */
    private static final String ORDER_ALPHABETICALLY = "name COLLATE NOCASE";
    private static final String ORDER_BY_CREATION_TIME = "_id ASC";
    private static final String ORDER_BY_MOST_USED = "frequency DESC";
    public static final String ACT_DATA_TABLE_NAME = "act_data";
    private static final String ACT_DATA_COLUMN_ID = "_id";
    private static final String ACT_DATA_COLUMN_NAME = "name";
    private static final String ACT_DATA_COLUMN_COLOR = "color";
    private static final String ACT_DATA_COLUMN_ICON = "icon";
    private static final String ACT_DATA_COLUMN_TARGET_TIME = "target_time";
    private static final String ACT_DATA_COLUMN_TARGET_TYPE = "Target_type";
    private static final String ACT_DATA_COLUMN_FREQUENCY = "frequency";
    private static final String ACT_DATA_COLUMN_STARTED = "started";
    private static final String ACT_HISTORY_TABLE_NAME = "act_history";
    private static final String ACT_HISTORY_COLUMN_ID = "_id";
    private static final String ACT_HISTORY_COLUMN_START_TIME = "start_time";
    private static final String ACT_HISTORY_COLUMN_END_TIME = "end_time";
    private static final String ACT_HISTORY_COLUMN_ACT_KEY = "act_id";
    /**
     * Listed in the same order as the table's columns, which is also the order of the indexes
     * getActs reads from SELECT *.
     */
    public static String[] allColumnsActData = {ACT_DATA_COLUMN_ID,
            ACT_DATA_COLUMN_NAME, ACT_DATA_COLUMN_COLOR, ACT_DATA_COLUMN_ICON,
            ACT_DATA_COLUMN_TARGET_TIME, ACT_DATA_COLUMN_TARGET_TYPE,
            ACT_DATA_COLUMN_FREQUENCY, ACT_DATA_COLUMN_STARTED};
    /**
     * Declared as INTEGER PRIMARY KEY, _id becomes SQLite's rowid, so an insert assigns it when
     * the values leave it out, as addAct does.
     */
    private static final String CREATE_ACT_DATA_TABLE =
            "CREATE TABLE " + ACT_DATA_TABLE_NAME +
                    "(" +
                    ACT_DATA_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    ACT_DATA_COLUMN_NAME + " TEXT, " +
                    ACT_DATA_COLUMN_COLOR + " TEXT, " +
                    ACT_DATA_COLUMN_ICON + " TEXT, " +
                    ACT_DATA_COLUMN_TARGET_TIME + " INT, " +
                    ACT_DATA_COLUMN_TARGET_TYPE + " INT, " +
                    ACT_DATA_COLUMN_FREQUENCY + " INT, " +
                    ACT_DATA_COLUMN_STARTED + " INT " +
                    ")";
    /**
     * Each row is one timed span of an act; Tracker writes the start and end times from
     * System.currentTimeMillis(), in epoch milliseconds.
     */
    private static final String CREATE_ACT_HISTORY_TABLE =
            "CREATE TABLE " + ACT_HISTORY_TABLE_NAME +
                    "(" +
                    ACT_HISTORY_COLUMN_ID + " INTEGER PRIMARY KEY, " +
                    ACT_HISTORY_COLUMN_ACT_KEY + " INT, " +
                    ACT_HISTORY_COLUMN_START_TIME + " INT, " +
                    ACT_HISTORY_COLUMN_END_TIME + " INT, " +
                    "FOREIGN KEY(" + ACT_HISTORY_COLUMN_ACT_KEY + ") REFERENCES " + ACT_DATA_TABLE_NAME + "(" + ACT_DATA_COLUMN_ID + ")" +
                    // Omit semicolon at end of line
                    " )";
    /**
     * The ORDER BY fragment chosen from the preference; a later change to the preference only
     * affects DBHelper instances created after it.
     */
    private String PREF_ORDER_BY;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // "2" sorts by name and "3" by creation order; the default "1", or any other value, sorts
        // by frequency with the most used first.
        String order = sharedPref.getString("pref_activity_order", "1");
        if (order.equals("2")) {
            PREF_ORDER_BY = ORDER_ALPHABETICALLY;
        } else if (order.equals("3")) {
            PREF_ORDER_BY = ORDER_BY_CREATION_TIME;
        } else {
            PREF_ORDER_BY = ORDER_BY_MOST_USED;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ACT_DATA_TABLE);
        db.execSQL(CREATE_ACT_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public List<Act> getActs() {
        List<Act> acts = new ArrayList<>();

        // Sorting by started in descending order first puts running activities, whose started is a
        // nonzero time, before stopped ones at 0; the preference order breaks ties, and all
        // stopped activities tie on started.
        String query = "SELECT * FROM " + ACT_DATA_TABLE_NAME + " ORDER BY " + ACT_DATA_COLUMN_STARTED + " DESC, " + PREF_ORDER_BY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Act act = new Act();
                // The indexes follow the column order of CREATE_ACT_DATA_TABLE because the query
                // uses SELECT *; each numeric column is parsed from its text, so a NULL value
                // reaches parseInt as null and throws NumberFormatException.
                act.setId(Integer.parseInt(cursor.getString(0)));
                act.setName(cursor.getString(1));
                act.setColor(cursor.getString(2));
                act.setIcon(cursor.getString(3));
                act.setTargetTime(Integer.parseInt(cursor.getString(4)));
                act.setTargetPeriodType(Integer.parseInt(cursor.getString(5)));
                act.setFrequency(Integer.parseInt(cursor.getString(6)));
                act.setStarted(Long.parseLong(cursor.getString(7)));
                acts.add(act);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return acts;
    }

    @Override
    public void addAct(Act act) {
        // _id is left out so SQLite assigns the next rowid; act.getId() is not stored, and the
        // passed object keeps the id it had.
        ContentValues values = new ContentValues();
        values.put(ACT_DATA_COLUMN_NAME, act.getName());
        values.put(ACT_DATA_COLUMN_COLOR, act.getColor());
        values.put(ACT_DATA_COLUMN_ICON, act.getIcon());
        values.put(ACT_DATA_COLUMN_TARGET_TIME, act.getTargetTime());
        values.put(ACT_DATA_COLUMN_TARGET_TYPE, act.getTargetPeriodType());
        values.put(ACT_DATA_COLUMN_STARTED, act.getStarted());
        values.put(ACT_DATA_COLUMN_FREQUENCY, act.getFrequency());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(ACT_DATA_TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void updateAct(Act act) {
        ContentValues values = new ContentValues();
        values.put(ACT_DATA_COLUMN_NAME, act.getName());
        values.put(ACT_DATA_COLUMN_COLOR, act.getColor());
        values.put(ACT_DATA_COLUMN_ICON, act.getIcon());
        values.put(ACT_DATA_COLUMN_TARGET_TIME, act.getTargetTime());
        values.put(ACT_DATA_COLUMN_TARGET_TYPE, act.getTargetPeriodType());
        values.put(ACT_DATA_COLUMN_STARTED, act.getStarted());
        values.put(ACT_DATA_COLUMN_FREQUENCY, act.getFrequency());

        SQLiteDatabase db = this.getWritableDatabase();
        // Rewrites every column except _id in the row whose _id matches; if no row matches,
        // nothing changes.
        db.update(ACT_DATA_TABLE_NAME, values, ACT_DATA_COLUMN_ID + " = " + act.getId(), null);
        db.close();
    }

    @Override
    public void deleteAct(Act act) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ACT_DATA_TABLE_NAME, ACT_DATA_COLUMN_ID + " = " + act.getId(), null);
        // Its records go too: a later act may be given the freed _id and would take them over.
        db.delete(ACT_HISTORY_TABLE_NAME, ACT_HISTORY_COLUMN_ACT_KEY + " = ?", new String[]{String.valueOf(act.getId())});
        db.close();
    }

    @Override
    public List<Record> getRecords(long from, long to) {
        List<Record> recordList = new ArrayList<>();

        // a._id is qualified because both tables have an _id column. The INNER JOIN keeps only
        // records whose act_id matches an existing act. The WHERE clause picks records that
        // overlap the range, not only those inside it: with from 1000 and to 2000, a record from
        // 500 to 1500 qualifies, since 1500 >= 1000 and 500 <= 2000.
        String query = "SELECT a." + ACT_HISTORY_COLUMN_ID + ", " + ACT_HISTORY_COLUMN_ACT_KEY +
                ", " + ACT_HISTORY_COLUMN_START_TIME + ", " + ACT_HISTORY_COLUMN_END_TIME +
                ", " + ACT_DATA_COLUMN_NAME + ", " + ACT_DATA_COLUMN_COLOR + ", " +
                ACT_DATA_COLUMN_ICON + ", " + ACT_DATA_COLUMN_TARGET_TIME + ", " + ACT_DATA_COLUMN_TARGET_TYPE +
                " FROM " + ACT_HISTORY_TABLE_NAME + " a INNER JOIN " + ACT_DATA_TABLE_NAME + " b ON a." + ACT_HISTORY_COLUMN_ACT_KEY + "=b." + ACT_DATA_COLUMN_ID +
                " WHERE " + ACT_HISTORY_COLUMN_END_TIME + ">=" + from + " AND " + ACT_HISTORY_COLUMN_START_TIME + "<=" + to +
                " ORDER BY " + ACT_HISTORY_COLUMN_START_TIME + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Record record = new Record();
                // These indexes follow the SELECT list above, not the table's column order.
                record.setId(Integer.parseInt(cursor.getString(0)));
                record.setActNo(Integer.parseInt(cursor.getString(1)));
                record.setStarted(Long.parseLong(cursor.getString(2)));
                record.setEnded(Long.parseLong(cursor.getString(3)));
                record.setActName(cursor.getString(4));
                record.setActColor(cursor.getString(5));
                record.setActIcon(cursor.getString(6));
                record.setTargetTime(Integer.parseInt(cursor.getString(7)));
                record.setTargetType(Integer.parseInt(cursor.getString(8)));
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return recordList;
    }

    @Override
    public List<Record> getActRecords(int actId, long from, long to) {
        List<Record> recordList = new ArrayList<>();

        // SELECT * returns act_history in CREATE order (_id, act_id, start_time, end_time), and
        // the overlap rule is the same as in getRecords; with no ORDER BY, the list comes in
        // whatever order SQLite returns.
        String query = "SELECT * FROM " + ACT_HISTORY_TABLE_NAME + " WHERE " + ACT_HISTORY_COLUMN_ACT_KEY + "==" + actId +
                " AND " + ACT_HISTORY_COLUMN_END_TIME + ">=" + from + " AND " + ACT_HISTORY_COLUMN_START_TIME + "<=" + to;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // Only the four stored fields are set; the act's name, color, icon and targets
                // stay null or 0.
                Record record = new Record();
                record.setId(Integer.parseInt(cursor.getString(0)));
                record.setActNo(Integer.parseInt(cursor.getString(1)));
                record.setStarted(Long.parseLong(cursor.getString(2)));
                record.setEnded(Long.parseLong(cursor.getString(3)));
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return recordList;
    }

    @Override
    public void addRecord(Record record) {
        ContentValues values = new ContentValues();
        // _id is left out so SQLite assigns it; the record's own id is not used.
        values.put(ACT_HISTORY_COLUMN_ACT_KEY, record.getActNo());
        values.put(ACT_HISTORY_COLUMN_START_TIME, record.getStarted());
        values.put(ACT_HISTORY_COLUMN_END_TIME, record.getEnded());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(ACT_HISTORY_TABLE_NAME, null, values);
        db.close();
    }

    @Override
    public void updateRecord(Record record) {
        ContentValues values = new ContentValues();
        values.put(ACT_HISTORY_COLUMN_ACT_KEY, record.getActNo());
        values.put(ACT_HISTORY_COLUMN_START_TIME, record.getStarted());
        values.put(ACT_HISTORY_COLUMN_END_TIME, record.getEnded());

        SQLiteDatabase db = this.getWritableDatabase();
        // The row is matched by the record's id, so the Record must come from a row that was read
        // back; an id of 0 matches no auto-assigned row, because SQLite numbers those from 1.
        db.update(ACT_HISTORY_TABLE_NAME, values, ACT_HISTORY_COLUMN_ID + " = " + record.getId(), null);
        db.close();
    }

    @Override
    public void deleteRecord(Record record) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only this one history row; the act and its other records stay.
        db.delete(ACT_HISTORY_TABLE_NAME, ACT_HISTORY_COLUMN_ID + " = " + record.getId(), null);
        db.close();
    }
}
