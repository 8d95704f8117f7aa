package com.welnodor.itc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recently opened trains (number, name, origin, destination and schedule JSON) in a
 * local table. Every method gets the database from SQLiteOpenHelper, which opens it when needed
 * and otherwise hands back the one that open() already opened, so callers may call open() first
 * or not. close() (inherited) closes it.
 */
public class TrainDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "recent_trains.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TRAINS = "recent_trains";
    private static final String KEY_ID = "id";
    private static final String KEY_TRAIN_NUM = "train_num";
    private static final String KEY_TRAIN_NAME = "train_name";
    private static final String KEY_FROM_STN = "from_stn";
    private static final String KEY_TO_STN = "to_stn";
    private static final String KEY_JSON = "sch_json";

    public TrainDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TRAINS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TRAIN_NUM + " TEXT, "
                + KEY_TRAIN_NAME + " TEXT, "
                + KEY_FROM_STN + " TEXT, "
                + KEY_TO_STN + " TEXT, "
                + KEY_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRAINS);
        onCreate(db);
    }

    public void open() {
        getWritableDatabase();
    }

    /**
     * All saved trains, the most recently added first.
     */
    public List<TrainRecord> getRecentTrains() {
        List<TrainRecord> trains = new ArrayList<TrainRecord>();
        Cursor cursor = getWritableDatabase().query(TABLE_TRAINS,
                new String[]{KEY_ID, KEY_TRAIN_NUM, KEY_TRAIN_NAME, KEY_FROM_STN, KEY_TO_STN,
                        KEY_JSON},
                null, null, null, null, KEY_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                trains.add(new TrainRecord(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return trains;
    }

    public int getTrainCount(String trainNum) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE_TRAINS,
                KEY_TRAIN_NUM + " = ?", new String[]{trainNum});
    }

    public void addTrain(String trainNum, String trainName, String fromStn, String toStn,
                         String json) {
        ContentValues values = new ContentValues();
        values.put(KEY_TRAIN_NUM, trainNum);
        values.put(KEY_TRAIN_NAME, trainName);
        values.put(KEY_FROM_STN, fromStn);
        values.put(KEY_TO_STN, toStn);
        values.put(KEY_JSON, json);
        getWritableDatabase().insert(TABLE_TRAINS, null, values);
    }

    public void deleteTrain(String trainNum) {
        getWritableDatabase().delete(TABLE_TRAINS, KEY_TRAIN_NUM + " = ?",
                new String[]{trainNum});
    }
}
