/*
 * Stores scan results in one SQLite table where each row holds content, format, date, image and an
 * auto-assigned id, with content kept UNIQUE so the same text can be saved only once. Inserts
 * report success as a boolean, deletes remove rows by content or clear the table, and getData
 * returns every row as QR objects in reverse of the order the query yields them. Changing the
 * version makes onUpgrade drop and recreate the table, which discards all stored rows.
 */
package com.mivolia.qrcodescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mivolia.qrcodescanner.model.QR;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "QRScan_Result";
    private static final String TABLE_NAME = "QRInfo";
    private static final String KEY_ID = "id";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DATE = "date";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_FORMAT = "format";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is an INTEGER PRIMARY KEY that insert never sets, so SQLite assigns it;
        // the UNIQUE content column is what makes a repeated scan fail to insert.
        String CREATE_QRINFO_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTENT + " TEXT UNIQUE," + KEY_DATE + " INTEGER,"
                + KEY_IMAGE + " TEXT,"+ KEY_FORMAT + " TEXT" +  ")";
        db.execSQL(CREATE_QRINFO_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Creating tables again
        onCreate(db);
    }


    /**
     * A duplicate content violates the UNIQUE column, so insert returns -1; the failure is logged
     * and false is returned.
     */
    public boolean insertQRSacnResult(String content, String format, long date, String Image) {
        // Starting at -1 means an exception thrown by insert also ends in a false return.
        long insertRes = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTENT, content);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_FORMAT, format);
        contentValues.put(KEY_IMAGE, Image);


        try {
            insertRes = db.insert(TABLE_NAME, null, contentValues);
            // insert returns the new row id, or -1 when the row was rejected.
            if (insertRes > -1)
                Log.e("database","Inserterd");
            else
                Log.e("database","failed");
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return insertRes > -1;
    }

    public void ClearData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_NAME, null, null);
    }

    public void deleteRecord(String content) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The bound argument matches content exactly; when no row matches nothing is removed.
        db.delete(TABLE_NAME, KEY_CONTENT + "=?", new String[]{content});
    }

    /**
     * Works on the database handle the caller passes in rather than opening its own.
     */
    public void DeleteIFExist(String content, SQLiteDatabase db) {
        // A null content never matches a row
        if (content == null) {
            return;
        }
        Cursor res = db.rawQuery("select * from " + TABLE_NAME + " where " + KEY_CONTENT + "=?", new String[]{content});

        // Deletes only after the lookup found at least one matching row.
        if (res != null && res.getCount() > 0) {
            db.delete(TABLE_NAME, KEY_CONTENT + "=?", new String[]{content});
        }
        res.close();
    }


    public ArrayList<QR> getData() {
        ArrayList<QR> temp = new ArrayList<>();
        try {


            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from " + TABLE_NAME, null);
            // The count check keeps an empty table from entering the backward walk.
            if (res.getCount() > 0) {
                res.moveToLast();
                // Walks from the last row back past the first, so rows A, B, C come out as C, B,
                // A.
                while (!res.isBeforeFirst()) {
                    QR objQRModel = new QR();
                    // Columns are found by name, so their order in the table does not matter.
                    objQRModel.setQr_content(res.getString(res.getColumnIndex(KEY_CONTENT)));
                    objQRModel.setQr_format(res.getString(res.getColumnIndex(KEY_FORMAT)));
                    objQRModel.setQr_date(res.getLong(res.getColumnIndex(KEY_DATE)));
                    objQRModel.setQr_image(res.getString(res.getColumnIndex(KEY_IMAGE)));
                    temp.add(objQRModel);
                    res.moveToPrevious();
                }
            }
            res.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return temp;
    }
}
