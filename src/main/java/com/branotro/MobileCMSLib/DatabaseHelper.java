/*
 * Opens the SQLite file DVRDB.sqlite at DATABASE_VERSION through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate only when the file has no tables yet. onCreate creates the
 * Device table and the VDET table, whose reference and list columns default to -1.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * This field is not final, and the constructor passes its current value to SQLiteOpenHelper,
     * so it must be set before a helper is built.
     */
    public static int DATABASE_VERSION = 1;
    private final Context mContext;
    /**
     * The column is spelled descrption in the schema, and every query on it must use that same
     * spelling.
     */
    private static final String DATABASE_CREATE =
        "create table Device(" +
            "devid integer primary key, " +
            "rank integer, " +
            "name varchar, " +
            "host varchar, " +
            "username varchar, " +
            "password varchar, " +
            "descrption varchar, " +
            "hostname varchar, " +
            "nchannels integer);";
    public static final String VIRTUAL_DEVICE_ELEMENT_TABLE_CREATE =
    	"create table VDET(  " +
    		"VDE_ID integer primary key ,"+
    		"REF_VD_ID integer default -1 ,"+
    		"REF_D_ID integer default -1 ,"+
    		"D_CH_LIST integer default -1 ,"+
    		"LAY_CH_LIST integer default -1" +
    	");";
	public DatabaseHelper(Context context) {
	    super(context, "DVRDB.sqlite", null, DATABASE_VERSION);
	    this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	    db.execSQL(DATABASE_CREATE);
	    db.execSQL(DatabaseHelper.VIRTUAL_DEVICE_ELEMENT_TABLE_CREATE);
	    // Logged once per new database file, after both tables exist.
	    Log.v("DORDATIX", "Create DB:");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
