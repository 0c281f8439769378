/*
 * Saves and loads device records and virtual device elements in a SQLite database reached through
 * DatabaseHelper, converting between Device or VirtualDeviceElement objects and rows of the Device
 * and VDET tables. The constructor must run first. It reads the Device table's columns, adds any
 * of ten optional columns that are missing, and creates VDET when sqlite_master does not list it.
 * The ten column flags it sets are shared state for every Device query that lists columns. Those
 * queries build their column lists, placeholders and cursor positions from the same flags in the
 * same order. Each public method locks the helper, opens the database, runs one statement and
 * closes it, and most failures come back as false, null or 0.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Holds one DatabaseHelper and ten flags that record which optional Device columns exist. The
 * flags are set only while the constructor runs, and reads fetch cursor columns by position from
 * them, so they must match the real table.
 */
public class DeviceDAO {
	
	/**
	 * A new helper is created for each DAO. Every method synchronizes on this object, so calls on
	 * the same DAO run one at a time, while a DAO holding a different helper instance takes a
	 * different lock.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	private boolean mHasPrivilege;
	private boolean mHasSupport;
	private boolean mHasUserNoti;
	private boolean mHasLevelOfInformation;
	private boolean mHasAlarmInColumn;
	private boolean mHasAlarmOutColumn;
	private boolean mHasEasyConnection;
	private boolean mHasVirtualDevice;
	private boolean mHasCustomMode;
	private boolean mHasConnectionType;
	
	/**
	 * The flags are cleared before probing so nothing about the schema is assumed. The helper must
	 * exist before addNewColumn and the VDET steps, because they all lock on it. The existence
	 * check comes before creation so that an existing VDET is not created a second time.
	 */
	public DeviceDAO(Context context) {
		
		mHasPrivilege = false;
		mHasSupport = false;
		mHasUserNoti = false;
		mHasLevelOfInformation = false;
		mHasAlarmInColumn = false;
		mHasAlarmOutColumn = false;
		mHasEasyConnection = false;
		mHasVirtualDevice = false;
		mHasCustomMode = false;
		mHasConnectionType = false;
		
    	mDatabaseHelper = new DatabaseHelper(context);
        // Sets the column flags. This must run before any Device query, since those queries build
        // their SQL from the flags.
        addNewColumn();
        
        // Creation runs only when the check reports no VDET. If the check itself throws, it also
        // reports false, so creation is tried and any resulting error is only logged.
        if( isExistingVirtualDeviceElementTable() == false) {
        	createVirtualDeviceElementTable();
        }
        
        addNewColumnToVirtualDeviceElementTable();
	}
	/**
	 * Asks sqlite_master for a table named VDET, and any row at all counts as present. A query
	 * error is logged and treated as absent.
	 */
	private Boolean isExistingVirtualDeviceElementTable() {
		synchronized (mDatabaseHelper)
		{
			// A null database makes the table count as missing.
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return false;
            }
            
            try
            {
            	Cursor cu = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'VDET'", null);  
            	
            	if(cu != null)
            	{
	            	if(cu.getCount() > 0)
	            	{
	            		cu.close();
	            		return true;
	            	}
	            	cu.close();
            	}
            }
            catch(Exception e)
            {
            	Log.e("DB", "VirtualTable " + e);
            }
            
            return false;
		}
	}
	/**
	 * Builds VDET with a default of -1 for the four reference and channel columns, so a row
	 * inserted without them reads back as -1. VDE_ID is an INTEGER PRIMARY KEY, which in SQLite
	 * aliases the rowid, so an insert that leaves it out gets a new id. Errors are logged, not
	 * thrown.
	 */
	private void createVirtualDeviceElementTable() {
		synchronized (mDatabaseHelper) {

            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            
            String sql = "create table VDET("
            		+ "  VDE_ID integer primary key "
            		+ ",REF_VD_ID integer default -1 "
            		+ ",REF_D_ID integer default -1 "
            		+ ",D_CH_LIST integer default -1 "
            		+ ",LAY_CH_LIST integer default -1);";
            try {
                database.execSQL(sql);
            } catch (Exception e) {
            	Log.e("DB", "VirtualTable " + e);
            }
		}
	}
	private void addNewColumnToVirtualDeviceElementTable() {
	}
	
	/**
	 * Returns element number aIndex (counting from zero) of one virtual device, ordered by VDE_ID,
	 * using LIMIT offset,1. Example: if REF_VD_ID 3 owns rows with VDE_ID 5, 9 and 12, index 1
	 * gives the row with VDE_ID 9. It returns null when the database is unavailable or the query
	 * throws. When the offset is past the last row, it returns the new element without filling any
	 * field.
	 */
	public VirtualDeviceElement virtualDeviceElementAtIndex(int aVirtualDeviceID,int aIndex) {
		
		// The element is created before taking the lock so that the no-match case still has an
		// object to return.
		VirtualDeviceElement element = new VirtualDeviceElement(); 
		synchronized (mDatabaseHelper) {
			
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            // An unavailable database gives null rather than an empty element, so callers can tell
            // the two cases apart.
            if (database == null) {
                return null;
            }
            String sql = "select VDE_ID, REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST ";
            sql += "from VDET WHERE REF_VD_ID = ? ORDER BY VDE_ID LIMIT ?, 1";
            // rawQuery only accepts string arguments, so both numbers are passed as text.
            String[] args = new String[] {Integer.toString(aVirtualDeviceID),Integer.toString(aIndex) };
            Cursor cu = null;
            try {
            	cu = database.rawQuery(sql, args);
            } catch (Exception e) {
            	// On a query error the database is closed before returning null, just as on the
            	// success path.
            	database.close();
                return null;
            }
            // The result of moveToFirst is not checked. The row count below decides whether any
            // column is read.
            cu.moveToFirst();
            
            if(cu.getCount() >= 1)
            {
            	// Cursor positions follow the SELECT list: 0 is VDE_ID, 1 REF_VD_ID, 2 REF_D_ID, 3
            	// D_CH_LIST and 4 LAY_CH_LIST.
            	element.mVirtualDeviceElementID = cu.getInt(0);
            	element.mRefVirtualDeviceID = cu.getInt(1);
            	element.mRefDeviceID = cu.getInt(2);
            	element.mDeviceChannel = cu.getInt(3);
            	element.mLayoutChannel = cu.getInt(4);
            }
            cu.close();
            database.close();
		}
		return element;
	}
	/**
	 * Leaves VDE_ID out so SQLite assigns it. The element's mVirtualDeviceElementID is neither
	 * read nor set here, so a caller needing the new id must query for it. Returns true only when
	 * execSQL does not throw an SQLException.
	 */
	public boolean insertDeviceToVirtualDeviceElement(VirtualDeviceElement aVirtualDeviceElement){
            boolean fgRet = false;
            synchronized (mDatabaseHelper) {

                // INSERT needs the writable handle.
                SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
                String sql = "INSERT INTO VDET (REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST ";

                sql += ") ";
                sql += "VALUES (?, ?, ?, ? ";

                sql += ")";

                // Four placeholders take four arguments, in the column order listed in the INSERT.
                String args[] = new String[4];
                args[0] = Integer.toString(aVirtualDeviceElement.mRefVirtualDeviceID);
                args[1] = Integer.toString(aVirtualDeviceElement.mRefDeviceID);
                args[2] = Integer.toString(aVirtualDeviceElement.mDeviceChannel);
                args[3] = Integer.toString(aVirtualDeviceElement.mLayoutChannel);

                try {
                    database.execSQL(sql, args);
                } catch (SQLException e) {
                    database.close();
                    return false;
                }

                database.close();
                fgRet = true;
            }
            return fgRet;
	}
	/**
	 * Overwrites all four data columns of the row whose VDE_ID matches. True means the statement
	 * ran, even if no row matched.
	 */
	public boolean updateVirtualDeviceElement(VirtualDeviceElement aVirtualDeviceElement) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            String sql = "UPDATE VDET SET "
                    		+ "REF_VD_ID = ?, REF_D_ID = ?, D_CH_LIST = ?, LAY_CH_LIST = ? ";
            sql += "WHERE VDE_ID = ?";

            String args[] = new String[5];
            args[0] = Integer.toString(aVirtualDeviceElement.mRefVirtualDeviceID);
            args[1] = Integer.toString(aVirtualDeviceElement.mRefDeviceID);
            args[2] = Integer.toString(aVirtualDeviceElement.mDeviceChannel);
            args[3] = Integer.toString(aVirtualDeviceElement.mLayoutChannel);
            // The id goes last because the WHERE placeholder comes after the four SET
            // placeholders.
            args[4] = Integer.toString(aVirtualDeviceElement.mVirtualDeviceElementID);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
	}
	/**
	 * Only the argument's mVirtualDeviceElementID is used. Deleting an id that is not stored still
	 * returns true.
	 */
	public boolean deleteVirtualDeviceElement(VirtualDeviceElement aVirtualDeviceElement) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            String sql = "DELETE FROM VDET WHERE VDE_ID = ?";
            String args[] = new String[1];
            args[0] = Integer.toString(aVirtualDeviceElement.mVirtualDeviceElementID);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;		
	}
    private void addNewColumn() {
        String sql;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return;
            }

            sql = "PRAGMA table_info(Device)";
            Cursor c = null;
            try {
                c = database.rawQuery(sql, null);
                // If no rows come back, the loop is skipped and every flag stays false, so the
                // ALTER statements below are all attempted.
                if (c.moveToFirst()) {
                    do {
                        String strRet = c.getString(1);
                        // Each column name is logged at verbose level during the probe.
                        Log.v("DORDATIX", strRet);
                        if (strRet.equalsIgnoreCase("PRIVILEGE") == true) {
                            mHasPrivilege = true;
                        } else if (strRet.equalsIgnoreCase("USERNOTI") == true) {
                            mHasUserNoti = true;
                        } else if (strRet.equalsIgnoreCase("SUPPORT") == true) {
                            mHasSupport = true;
                        } else if (strRet.equalsIgnoreCase("LEVELOFINFORMATION") == true) {
                            mHasLevelOfInformation = true;
                        } else if (strRet.equalsIgnoreCase("ALARMINCOUNT") == true) {
                        	mHasAlarmInColumn = true;
                        } else if (strRet.equalsIgnoreCase("ALARMOUTCOUNT") == true) {
                        	mHasAlarmOutColumn = true;
                        } else if (strRet.equalsIgnoreCase("EASYCONNECTION") == true) {
                        	mHasEasyConnection = true;
                        } else if (strRet.equalsIgnoreCase("VIRTUALDEVICE") == true) {
                        	mHasVirtualDevice = true;
                        } else if (strRet.equalsIgnoreCase("CUSTOMMODE") == true) {
                        	mHasCustomMode = true;
                        } else if (strRet.equalsIgnoreCase("CONNECTIONTYPE") == true) {
                        	mHasConnectionType = true;
                        }
                    } while (c.moveToNext());
                }
                // Errors from the probe are swallowed. Flags already set before the failure are
                // kept.
                c.close();
            } catch (Exception e) {
            }

            // A flag becomes true only after its ALTER succeeds, so the flags always describe
            // columns that exist.
            if (mHasSupport == false) {
                // Existing rows get 0, which the readers decode as every SUPPORT bit cleared.
                sql = "ALTER TABLE Device ADD SUPPORT INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasSupport = true;
            }

            if (mHasUserNoti == false) {
                sql = "ALTER TABLE Device ADD USERNOTI INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasUserNoti = true;
            }

            if (mHasPrivilege == false) {
                sql = "ALTER TABLE Device ADD PRIVILEGE INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasPrivilege = true;
            }

            if (mHasLevelOfInformation == false) {
                sql = "ALTER TABLE Device ADD LEVELOFINFORMATION INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasLevelOfInformation = true;
            }

            if (mHasAlarmInColumn == false) {
                sql = "ALTER TABLE Device ADD ALARMINCOUNT INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasAlarmInColumn = true;
            }
            
            if (mHasAlarmOutColumn == false) {
                sql = "ALTER TABLE Device ADD ALARMOUTCOUNT INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasAlarmOutColumn = true;
            }

            if (mHasEasyConnection == false) {
                // This is the only text column added here, so existing rows get an empty string
                // instead of 0.
                sql = "ALTER TABLE Device ADD EASYCONNECTION VARCHAR(1024) DEFAULT ''";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasEasyConnection = true;
            }
            if (mHasVirtualDevice == false) {
                // Existing rows get 0, which the readers turn into mVirtualDevice false.
                sql = "ALTER TABLE Device ADD VIRTUALDEVICE INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasVirtualDevice = true;
            }
            if (mHasCustomMode == false) {
                sql = "ALTER TABLE Device ADD CUSTOMMODE INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasCustomMode = true;
            }
            if (mHasConnectionType == false) {
                sql = "ALTER TABLE Device ADD CONNECTIONTYPE INTEGER DEFAULT 0";
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    database.close();
                    return;
                }
                mHasConnectionType = true;
            }

        }
    }
    
    /**
     * Returns the number of Device rows. It also returns 0 when the database is unavailable or the
     * query fails, so 0 cannot tell an empty table from a failure.
     */
    public int count() {
        int nRet = 0;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return nRet;
            }

            String sql = "SELECT COUNT(*) FROM Device";

            Cursor cu = null;
            int nCount;
            try {
                cu = database.rawQuery(sql, null);
                cu.moveToFirst();
                nCount = cu.getInt(0);
                cu.close();
            } catch (Exception e) {
                database.close();
                return nRet;
            }

            database.close();
            nRet = nCount;
        }
        return nRet;
    }
    
    /**
     * Returns the largest rowid in Device, never less than 0. It also returns 0 when the database
     * is unavailable or the query throws.
     */
    public int maxRowid() {
        int nRet = 0;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return nRet;
            }

            // ROWID is SQLite's built-in row id, available even though no column here names it.
            String sql = "SELECT MAX(ROWID) FROM Device";

            Cursor cu = null;
            int nMaxRowid;
            try {
                cu = database.rawQuery(sql, null);
                cu.moveToFirst();
                nMaxRowid = cu.getInt(0);
                cu.close();
            } catch (Exception e) {
                Log.v("DORDATIX", "NOT FOUND DB " + e.toString());
                database.close();
                return nRet;
            }

            database.close();
            // Math.max keeps any negative value from reaching the caller.
            nRet = Math.max(nMaxRowid, 0);
        }
        return nRet;
    }
    
    /**
     * Loads the device at position aIndex (counting from zero) in rank order, using LIMIT
     * offset,1. Example: with ranks 0, 1 and 2 stored, index 2 gives the device whose rank is 2.
     * The SELECT list and the reads below are both driven by the flags, so their column positions
     * line up.
     */
    public Device deviceAtIndex(int aIndex) {

        Device device = null;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return null;
            }
            // The Device is created only after the database check, so an unavailable database
            // returns null instead of an empty object.
            device = new Device();
            // The eight fixed columns fill cursor positions 0 to 7. The hostname column is what
            // gets copied into mSerial.
            String sql = "select devid, name, host, username, password, nchannels, rank , hostname ";

            // Optional columns are added in the same order that insertDevice and updateDevice use.
            // Changing the order in one place without the others shifts every later cursor index.
            if (mHasSupport == true) {
                sql += ", SUPPORT ";
            }
            if (mHasUserNoti == true) {
                sql += ", USERNOTI ";
            }
            if (mHasPrivilege == true) {
                sql += ", PRIVILEGE ";
            }
            if (mHasLevelOfInformation == true) {
                sql += ", LEVELOFINFORMATION ";
            }
            if (mHasAlarmInColumn == true) {
                sql += ", ALARMINCOUNT ";
            }
            if (mHasAlarmOutColumn == true) {
                sql += ", ALARMOUTCOUNT ";
            }            
            if (mHasEasyConnection == true) {
                sql += ", EASYCONNECTION ";
            }
            if (mHasVirtualDevice == true) {
                sql += ", VIRTUALDEVICE ";
            }
            if (mHasCustomMode == true) {
                sql += ", CUSTOMMODE ";
            }
            if (mHasConnectionType == true) {
                sql += ", CONNECTIONTYPE ";
            }

            // Rows are ordered by rank, and aIndex is the number of rows skipped.
            sql += "from Device ORDER BY rank LIMIT ?, 1";
            String[] args = new String[] {
                Integer.toString(aIndex)
            };
            Cursor cu = null;
            try {
                cu = database.rawQuery(sql, args);
            } catch (Exception e) {
                database.close();
                return null;
            }
            cu.moveToFirst();
            device.mDevid = cu.getInt(0);
            device.mName = cu.getString(1);
            device.setHost(cu.getString(2));
            device.mUsername = cu.getString(3);
            device.mPassword = cu.getString(4);
            device.mChannelCount = cu.getInt(5);
            device.mRank = cu.getInt(6);
            device.mSerial = cu.getString(7);
            // The index starts after the eight fixed columns and moves on once for each optional
            // column that is present, so a missing column never takes a slot. Example: with only
            // SUPPORT and PRIVILEGE present, SUPPORT is read at 8 and PRIVILEGE at 9.
            int nColumnIndex = 8;
            if (mHasSupport == true) {
                // SUPPORT is a bit set: 1 fgPushNoti, 2 fgPeerSDK, 4 fgPushEventMotion, 8
                // fgPushEventVLoss, 0x10 fgPushEventAlarmIn, 0x20 fgPushEventSystem. Example: a
                // stored 5 sets fgPushNoti and fgPushEventMotion and clears the other four. Higher
                // bits are ignored.
                int nData = cu.getInt(nColumnIndex++);

                device.mSupport.fgPushNoti = false;
                if ((nData & 1) != 0) {
                    device.mSupport.fgPushNoti = true;
                }

                device.mSupport.fgPeerSDK = false;
                if ((nData & 2) != 0) {
                    device.mSupport.fgPeerSDK = true;
                }

                device.mSupport.fgPushEventMotion = false;
                if ((nData & 4) != 0) {
                    device.mSupport.fgPushEventMotion = true;
                }

                device.mSupport.fgPushEventVLoss = false;
                if ((nData & 8) != 0) {
                    device.mSupport.fgPushEventVLoss = true;
                }

                device.mSupport.fgPushEventAlarmIn = false;
                if ((nData & 0x10) != 0) {
                    device.mSupport.fgPushEventAlarmIn = true;
                }

                device.mSupport.fgPushEventSystem = false;
                if ((nData & 0x20) != 0) {
                    device.mSupport.fgPushEventSystem = true;
                }
            }
            if (mHasUserNoti == true) {
                // USERNOTI bits are 1 for fgNewFeaturePushService and 2 for fgNewFeature_More. Any
                // other bit is ignored.
                int nData = cu.getInt(nColumnIndex++);

                device.mUserNoti.fgNewFeaturePushService = false;
                if ((nData & 1) != 0) {
                    device.mUserNoti.fgNewFeaturePushService = true;
                }

                device.mUserNoti.fgNewFeature_More = false;
                if ((nData & 2) != 0) {
                    device.mUserNoti.fgNewFeature_More = true;
                }
            }

            // privileges default to on unless the serial starts with 'G'
            if (!device.mSerial.startsWith("G")) {
                device.mPrivilege.fgAlarmStop = true;
                device.mPrivilege.fgBackup = true;
                device.mPrivilege.fgMenu = true;
                device.mPrivilege.fgPB = true;
                device.mPrivilege.fgPTZ = true;
                device.mPrivilege.fgRecordStop = true;
                device.mPrivilege.fgScheduleStop = true;
                device.mPrivilege.fgSystem = true;
            }

            // When PRIVILEGE exists, all nine flags are reassigned, replacing the serial-based
            // defaults set above, so those defaults last only while the column is absent. Bits: 1
            // fgMenu, 2 fgPB, 4 fgBackup, 8 fgPTZ, 0x10 fgRecordStop, 0x20 fgAlarmStop, 0x40
            // fgScheduleStop, 0x80 fgSystem, 0x100 fgPushNoti. Example: 137 = 1 + 8 + 0x80 sets
            // only fgMenu, fgPTZ and fgSystem.
            if (mHasPrivilege == true) {
                int nData = cu.getInt(nColumnIndex++);

                device.mPrivilege.fgMenu = false;
                if ((nData & 1) != 0) {
                    device.mPrivilege.fgMenu = true;
                }

                device.mPrivilege.fgPB = false;
                if ((nData & 2) != 0) {
                    device.mPrivilege.fgPB = true;
                }

                device.mPrivilege.fgBackup = false;
                if ((nData & 4) != 0) {
                    device.mPrivilege.fgBackup = true;
                }

                device.mPrivilege.fgPTZ = false;
                if ((nData & 8) != 0) {
                    device.mPrivilege.fgPTZ = true;
                }

                device.mPrivilege.fgRecordStop = false;
                if ((nData & 0x10) != 0) {
                    device.mPrivilege.fgRecordStop = true;
                }

                device.mPrivilege.fgAlarmStop = false;
                if ((nData & 0x20) != 0) {
                    device.mPrivilege.fgAlarmStop = true;
                }

                device.mPrivilege.fgScheduleStop = false;
                if ((nData & 0x40) != 0) {
                    device.mPrivilege.fgScheduleStop = true;
                }

                device.mPrivilege.fgSystem = false;
                if ((nData & 0x80) != 0) {
                    device.mPrivilege.fgSystem = true;
                }

                device.mPrivilege.fgPushNoti = false;
                if ((nData & 0x100) != 0) {
                    device.mPrivilege.fgPushNoti = true;
                }
            }
            // Plain integer columns are copied as stored, each taking the next cursor position.
            if (mHasLevelOfInformation == true) {
                device.mLevelOfDeviceInformation = cu.getInt(nColumnIndex++);
            }
            if (mHasAlarmInColumn == true) {
                device.mAlarmInCount = cu.getInt(nColumnIndex++);
            }
            if (mHasAlarmOutColumn == true) {
                device.mAlarmOutCount = cu.getInt(nColumnIndex++);
            }
            if (mHasEasyConnection == true) {
                // Read with getString because EASYCONNECTION is the text column.
                device.mEasyConnection = cu.getString(nColumnIndex++);
            }
            if (mHasVirtualDevice == true) {
            	// VIRTUALDEVICE counts as true only for the exact value 1. Any other value, 0 or
            	// not, reads as false.
            	device.mVirtualDevice = (cu.getInt(nColumnIndex++) == 1);
            }
            if (mHasCustomMode == true) {
                device.mCustomMode = cu.getInt(nColumnIndex++);
            }
            if (mHasConnectionType == true) {
                device.mConnectionType = cu.getInt(nColumnIndex++);
            }
            cu.close();
            database.close();
        }
        return device;
    }
    
    /**
     * Builds and decodes columns the same way as deviceAtIndex, but selects by devid. Returns null
     * when no row matches, when the database is unavailable, or when the query throws.
     */
    public Device deviceWithID(int aDeviceID) {

        Device device = null;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            if (database == null) {
                return null;
            }
            // Created after the database check and discarded again if the id is not found, so
            // callers see either a filled Device or null.
            device = new Device();
            String sql = "select devid, name, host, username, password, nchannels, rank , hostname ";

            if (mHasSupport == true) {
                sql += ", SUPPORT ";
            }
            if (mHasUserNoti == true) {
                sql += ", USERNOTI ";
            }
            if (mHasPrivilege == true) {
                sql += ", PRIVILEGE ";
            }
            if (mHasLevelOfInformation == true) {
                sql += ", LEVELOFINFORMATION ";
            }
            if (mHasAlarmInColumn == true) {
                sql += ", ALARMINCOUNT ";
            }
            if (mHasAlarmOutColumn == true) {
                sql += ", ALARMOUTCOUNT ";
            } 
            if (mHasEasyConnection == true) {
                sql += ", EASYCONNECTION ";
            }
            if (mHasVirtualDevice == true) {
                sql += ", VIRTUALDEVICE ";
            }
            if (mHasCustomMode == true) {
                sql += ", CUSTOMMODE ";
            }
            if (mHasConnectionType == true) {
                sql += ", CONNECTIONTYPE ";
            }

            // If several rows shared the id, only the first would be read.
            sql += "from Device where devid = ?";
            String[] args = new String[] {
                Integer.toString(aDeviceID)
            };

            Cursor cu = null;
            try {
                cu = database.rawQuery(sql, args);
            } catch (Exception e) {
                database.close();
                return null;
            }
         
            // An empty result takes the else branch, which closes the cursor and the database and
            // returns null.
            if(cu.getCount() > 0)
            {
            
	            cu.moveToFirst();
	            device.mDevid = cu.getInt(0);
	            device.mName = cu.getString(1);
	            device.setHost(cu.getString(2));
	            device.mUsername = cu.getString(3);
	            device.mPassword = cu.getString(4);
	            device.mChannelCount = cu.getInt(5);
	            device.mRank = cu.getInt(6);
	            device.mSerial = cu.getString(7);
	            // The optional columns start at position 8, in the same order as the SELECT list
	            // built above.
	            int nColumnIndex = 8;
	            if (mHasSupport == true) {
	                int nData = cu.getInt(nColumnIndex++);
	
	                device.mSupport.fgPushNoti = false;
	                if ((nData & 1) != 0) {
	                    device.mSupport.fgPushNoti = true;
	                }
	
	                device.mSupport.fgPeerSDK = false;
	                if ((nData & 2) != 0) {
	                    device.mSupport.fgPeerSDK = true;
	                }
	
	                device.mSupport.fgPushEventMotion = false;
	                if ((nData & 4) != 0) {
	                    device.mSupport.fgPushEventMotion = true;
	                }
	
	                device.mSupport.fgPushEventVLoss = false;
	                if ((nData & 8) != 0) {
	                    device.mSupport.fgPushEventVLoss = true;
	                }
	
	                device.mSupport.fgPushEventAlarmIn = false;
	                if ((nData & 0x10) != 0) {
	                    device.mSupport.fgPushEventAlarmIn = true;
	                }
	
	                device.mSupport.fgPushEventSystem = false;
	                if ((nData & 0x20) != 0) {
	                    device.mSupport.fgPushEventSystem = true;
	                }
	            }
	            if (mHasUserNoti == true) {
	                int nData = cu.getInt(nColumnIndex++);
	
	                device.mUserNoti.fgNewFeaturePushService = false;
	                if ((nData & 1) != 0) {
	                    device.mUserNoti.fgNewFeaturePushService = true;
	                }
	
	                device.mUserNoti.fgNewFeature_More = false;
	                if ((nData & 2) != 0) {
	                    device.mUserNoti.fgNewFeature_More = true;
	                }
	            }
	
	            // privileges default to on unless the serial starts with 'G'
	            if (!device.mSerial.startsWith("G")) {
	                device.mPrivilege.fgAlarmStop = true;
	                device.mPrivilege.fgBackup = true;
	                device.mPrivilege.fgMenu = true;
	                device.mPrivilege.fgPB = true;
	                device.mPrivilege.fgPTZ = true;
	                device.mPrivilege.fgRecordStop = true;
	                device.mPrivilege.fgScheduleStop = true;
	                device.mPrivilege.fgSystem = true;
	            }
	
	            // The stored PRIVILEGE bits override the serial-based defaults, using the same bit
	            // layout as deviceAtIndex.
	            if (mHasPrivilege == true) {
	                int nData = cu.getInt(nColumnIndex++);
	
	                device.mPrivilege.fgMenu = false;
	                if ((nData & 1) != 0) {
	                    device.mPrivilege.fgMenu = true;
	                }
	
	                device.mPrivilege.fgPB = false;
	                if ((nData & 2) != 0) {
	                    device.mPrivilege.fgPB = true;
	                }
	
	                device.mPrivilege.fgBackup = false;
	                if ((nData & 4) != 0) {
	                    device.mPrivilege.fgBackup = true;
	                }
	
	                device.mPrivilege.fgPTZ = false;
	                if ((nData & 8) != 0) {
	                    device.mPrivilege.fgPTZ = true;
	                }
	
	                device.mPrivilege.fgRecordStop = false;
	                if ((nData & 0x10) != 0) {
	                    device.mPrivilege.fgRecordStop = true;
	                }
	
	                device.mPrivilege.fgAlarmStop = false;
	                if ((nData & 0x20) != 0) {
	                    device.mPrivilege.fgAlarmStop = true;
	                }
	
	                device.mPrivilege.fgScheduleStop = false;
	                if ((nData & 0x40) != 0) {
	                    device.mPrivilege.fgScheduleStop = true;
	                }
	
	                device.mPrivilege.fgSystem = false;
	                if ((nData & 0x80) != 0) {
	                    device.mPrivilege.fgSystem = true;
	                }
	
	                device.mPrivilege.fgPushNoti = false;
	                if ((nData & 0x100) != 0) {
	                    device.mPrivilege.fgPushNoti = true;
	                }
	            }
	            if (mHasLevelOfInformation == true) {
	                device.mLevelOfDeviceInformation = cu.getInt(nColumnIndex++);
	            }
	            if (mHasAlarmInColumn == true) {
	                device.mAlarmInCount = cu.getInt(nColumnIndex++);
	            }
	            if (mHasAlarmOutColumn == true) {
	                device.mAlarmOutCount = cu.getInt(nColumnIndex++);
	            }
	            if (mHasEasyConnection == true) {
	                device.mEasyConnection = cu.getString(nColumnIndex++);
	            }
	            if (mHasVirtualDevice == true) {
	            	device.mVirtualDevice = (cu.getInt(nColumnIndex++) == 1);
	            }
	            if (mHasCustomMode == true) {
	                device.mCustomMode = cu.getInt(nColumnIndex++);
	            }
	            if (mHasConnectionType == true) {
	                device.mConnectionType = cu.getInt(nColumnIndex++);
	            }           
	            cu.close();
	            database.close();
            }
            else
            {
            	// no device with this id
            	cu.close();
            	database.close();
            	device = null;
            }
        }
        return device;
    }
    
    /**
     * Adds a device row and returns true only when execSQL does not throw an SQLException. devid
     * is not written, so aDevice.mDevid is neither used nor updated. The column list, the
     * placeholders and the argument array are all driven by the same flags, so their lengths
     * agree. Example: with all ten optional columns present, 17 values are bound.
     */
    public boolean insertDevice(Device aDevice) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {

            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            String sql = "INSERT INTO Device (name, host, username, password, nchannels, rank, hostname ";
            // Seven fixed columns, plus one for each optional column that is present.
            int nCount = 7;
            if (mHasSupport == true) {
                sql += ", SUPPORT ";
                nCount++;
            }
            if (mHasUserNoti == true) {
                sql += ", USERNOTI ";
                nCount++;
            }
            if (mHasPrivilege == true) {
                sql += ", PRIVILEGE ";
                nCount++;
            }
            if (mHasLevelOfInformation == true) {
                sql += ", LEVELOFINFORMATION ";
                nCount++;
            }
            if (mHasAlarmInColumn == true) {
                sql += ", ALARMINCOUNT ";
                nCount++;
            }
            if (mHasAlarmOutColumn == true) {
                sql += ", ALARMOUTCOUNT ";
                nCount++;
            }
            if (mHasEasyConnection == true) {
                sql += ", EASYCONNECTION ";
                nCount++;
            }
            if (mHasVirtualDevice == true) {
                sql += ", VIRTUALDEVICE ";
                nCount++;
            }
            if (mHasCustomMode == true) {
                sql += ", CUSTOMMODE ";
                nCount++;
            }
            if (mHasConnectionType == true) {
                sql += ", CONNECTIONTYPE ";
                nCount++;
            }

            sql += ") ";
            // The seven fixed placeholders are written now. Each optional block below adds its own
            // placeholder at the same point where it fills its argument.
            sql += "VALUES (?, ?, ?, ?, ?, ?, ? ";

            // The array is sized from nCount before any optional value is filled. Each optional
            // block writes exactly one slot, so nColumnIndex ends equal to nCount.
            String args[] = new String[nCount];
            args[0] = aDevice.mName;
            args[1] = aDevice.mHost;
            args[2] = aDevice.mUsername;
            args[3] = aDevice.mPassword;
            args[4] = Integer.toString(aDevice.mChannelCount);
            args[5] = Integer.toString(aDevice.mRank);
            args[6] = aDevice.mSerial;

            int nColumnIndex = 7;
            if (mHasSupport == true) {
                sql += ", ? ";

                // Each flag adds a different power of two, so += gives the same result as bitwise
                // OR. Example: fgPushNoti and fgPushEventMotion give 1 + 4 = 5, which the readers
                // decode back to those two flags.
                int nData = 0;

                if (aDevice.mSupport.fgPushNoti == true) {
                    nData += 1;
                }

                if (aDevice.mSupport.fgPeerSDK == true) {
                    nData += 2;
                }

                if (aDevice.mSupport.fgPushEventMotion == true) {
                    nData += 4;
                }

                if (aDevice.mSupport.fgPushEventVLoss == true) {
                    nData += 8;
                }

                if (aDevice.mSupport.fgPushEventAlarmIn == true) {
                    nData += 0x10;
                }

                if (aDevice.mSupport.fgPushEventSystem == true) {
                    nData += 0x20;
                }

                args[nColumnIndex++] = Integer.toString(nData);
            }
            if (mHasUserNoti == true) {
                sql += ", ? ";

                int nData = 0;

                if (aDevice.mUserNoti.fgNewFeaturePushService == true) {
                    nData += 1;
                }

                if (aDevice.mUserNoti.fgNewFeature_More == true) {
                    nData += 2;
                }

                args[nColumnIndex++] = Integer.toString(nData);
            }
            // Privilege bits use the layout the readers decode, from 1 (fgMenu) up to 0x100
            // (fgPushNoti). With all nine set, the value is 0x1FF = 511.
            if (mHasPrivilege == true) {
                sql += ", ?";

                int nData = 0;
                if (aDevice.mPrivilege.fgMenu == true) {
                    nData += 1;
                }

                if (aDevice.mPrivilege.fgPB == true) {
                    nData += 2;
                }

                if (aDevice.mPrivilege.fgBackup == true) {
                    nData += 4;
                }

                if (aDevice.mPrivilege.fgPTZ == true) {
                    nData += 8;
                }

                if (aDevice.mPrivilege.fgRecordStop == true) {
                    nData += 0x10;
                }

                if (aDevice.mPrivilege.fgAlarmStop == true) {
                    nData += 0x20;
                }

                if (aDevice.mPrivilege.fgScheduleStop == true) {
                    nData += 0x40;
                }

                if (aDevice.mPrivilege.fgSystem == true) {
                    nData += 0x80;
                }

                if (aDevice.mPrivilege.fgPushNoti == true) {
                    nData += 0x100;
                }

                args[nColumnIndex++] = Integer.toString(nData);
            }
            if (mHasLevelOfInformation == true) {
                sql += ", ?";

                args[nColumnIndex++] = Integer.toString(aDevice.mLevelOfDeviceInformation);
            }
            if (mHasAlarmInColumn == true) {
                sql += ", ?";

                args[nColumnIndex++] = Integer.toString(aDevice.mAlarmInCount);
            }
            if (mHasAlarmOutColumn == true) {
                sql += ", ?";

                args[nColumnIndex++] = Integer.toString(aDevice.mAlarmOutCount);
            }
            if (mHasEasyConnection == true) {
                sql += ", ?";

                args[nColumnIndex++] = aDevice.mEasyConnection;
            }
            if (mHasVirtualDevice == true) {
                sql += ", ?";

                // Booleans are stored as 1 or 0, matching the readers' test for exactly 1.
                args[nColumnIndex++] = Integer.toString(aDevice.mVirtualDevice ? 1:0);
            }
            if (mHasCustomMode == true) {
                sql += ", ?";

                args[nColumnIndex++] = Integer.toString(aDevice.mCustomMode);
            }
            if (mHasConnectionType == true) {
                sql += ", ?";

                args[nColumnIndex++] = Integer.toString(aDevice.mConnectionType);
            }

            sql += ")";

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
    }
    
    /**
     * Rewrites every known column of the row whose devid equals aDevice.mDevid. nCount starts at
     * 8: seven SET placeholders plus the WHERE devid placeholder, then one more for each optional
     * column present, so 18 when all ten exist. True means the statement ran, whether or not a row
     * matched.
     */
    public boolean updateDevice(Device aDevice) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            String sql = "UPDATE Device SET "
                    + "name = ?, host = ?, username = ?, password = ?, nchannels = ?, rank = ? , hostname = ? ";
            int nCount = 8;

            if (mHasSupport == true) {
                sql += ", SUPPORT = ? ";
                nCount++;
            }
            if (mHasUserNoti == true) {
                sql += ", USERNOTI = ? ";
                nCount++;
            }
            if (mHasPrivilege == true) {
                sql += ", PRIVILEGE = ? ";
                nCount++;
            }
            if (mHasLevelOfInformation == true) {
                sql += ", LEVELOFINFORMATION = ? ";
                nCount++;
            }
            if (mHasAlarmInColumn == true) {
                sql += ", ALARMINCOUNT = ? ";
                nCount++;
            }
            if (mHasAlarmOutColumn == true) {
                sql += ", ALARMOUTCOUNT = ? ";
                nCount++;
            }
            if (mHasEasyConnection == true) {
                sql += ", EASYCONNECTION = ? ";
                nCount++;
            }
            if (mHasVirtualDevice == true) {
                sql += ", VIRTUALDEVICE = ? ";
                nCount++;
            }
            if (mHasCustomMode == true) {
                sql += ", CUSTOMMODE = ? ";
                nCount++;
            }
            if (mHasConnectionType == true) {
                sql += ", CONNECTIONTYPE = ? ";
                nCount++;
            }

            // The WHERE clause comes after the last SET, so its placeholder takes the final
            // argument.
            sql += "WHERE devid = ?";

            String args[] = new String[nCount];
            args[0] = aDevice.mName;
            args[1] = aDevice.mHost;
            args[2] = aDevice.mUsername;
            args[3] = aDevice.mPassword;
            args[4] = Integer.toString(aDevice.mChannelCount);
            args[5] = Integer.toString(aDevice.mRank);
            args[6] = aDevice.mSerial;

            // Optional values go in the same order as the SET clauses added above. Unlike
            // insertDevice, the SQL already holds their placeholders at this point.
            int nColumnIndex = 7;
            if (mHasSupport == true) {
                int nData = 0;

                if (aDevice.mSupport.fgPushNoti == true) {
                    nData += 1;
                }

                if (aDevice.mSupport.fgPeerSDK == true) {
                    nData += 2;
                }

                if (aDevice.mSupport.fgPushEventMotion == true) {
                    nData += 4;
                }

                if (aDevice.mSupport.fgPushEventVLoss == true) {
                    nData += 8;
                }

                if (aDevice.mSupport.fgPushEventAlarmIn == true) {
                    nData += 0x10;
                }

                if (aDevice.mSupport.fgPushEventSystem == true) {
                    nData += 0x20;
                }

                args[nColumnIndex++] = Integer.toString(nData);
            }
            if (mHasUserNoti == true) {
                int nData = 0;

                if (aDevice.mUserNoti.fgNewFeaturePushService == true) {
                    nData += 1;
                }

                if (aDevice.mUserNoti.fgNewFeature_More == true) {
                    nData += 2;
                }
                args[nColumnIndex++] = Integer.toString(nData);
            }
            if (mHasPrivilege == true) {
                int nData = 0;

                if (aDevice.mPrivilege.fgMenu == true) {
                    nData += 1;
                }

                if (aDevice.mPrivilege.fgPB == true) {
                    nData += 2;
                }

                if (aDevice.mPrivilege.fgBackup == true) {
                    nData += 4;
                }

                if (aDevice.mPrivilege.fgPTZ == true) {
                    nData += 8;
                }

                if (aDevice.mPrivilege.fgRecordStop == true) {
                    nData += 0x10;
                }

                if (aDevice.mPrivilege.fgAlarmStop == true) {
                    nData += 0x20;
                }

                if (aDevice.mPrivilege.fgScheduleStop == true) {
                    nData += 0x40;
                }

                if (aDevice.mPrivilege.fgSystem == true) {
                    nData += 0x80;
                }

                if (aDevice.mPrivilege.fgPushNoti == true) {
                    nData += 0x100;
                }

                args[nColumnIndex++] = Integer.toString(nData);
            }
            if (mHasLevelOfInformation == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mLevelOfDeviceInformation);
            }
            if (mHasAlarmInColumn == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mAlarmInCount);
            }
            if (mHasAlarmOutColumn == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mAlarmOutCount);
            }
            if (mHasEasyConnection == true) {
                args[nColumnIndex++] = aDevice.mEasyConnection;
            }
            if (mHasVirtualDevice == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mVirtualDevice ? 1:0);
            }
            if (mHasCustomMode == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mCustomMode);
            }
            if (mHasConnectionType == true) {
                args[nColumnIndex++] = Integer.toString(aDevice.mConnectionType);
            }
            // devid fills the last slot, matching the WHERE placeholder at the end of the
            // statement.
            args[nColumnIndex++] = Integer.toString(aDevice.mDevid);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
    }
    
    /**
     * Deletes by devid only, ignoring the rest of aDevice. An id that is not stored still returns
     * true. VDET rows are not touched here.
     */
    public boolean deleteDevice(Device aDevice) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            String sql = "DELETE FROM Device WHERE devid = ?";
            String args[] = new String[1];
            args[0] = Integer.toString(aDevice.mDevid);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
    }
    
    /**
     * Adds 1 to the rank of every device whose rank lies between aOldRank and aNewRank, both
     * included, moving that block one place later in rank order. Example: ranks 2, 3 and 4 with
     * rankUp(2, 4) become 3, 4 and 5. The first argument must not be larger than the second, or no
     * row matches.
     */
    public boolean rankUp(int aOldRank, int aNewRank) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            // Both bounds are inclusive, and the whole range shifts in a single statement.
            String sql = "UPDATE Device SET rank = rank + 1 WHERE rank >= ? AND rank <= ?";
            String args[] = new String[2];
            args[0] = Integer.toString(aOldRank);
            args[1] = Integer.toString(aNewRank);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
    }
    
    /**
     * Subtracts 1 from every rank between aOldRank and aNewRank, both included. Example:
     * rankDown(3, 5) turns ranks 3, 4 and 5 into 2, 3 and 4. As with rankUp, the smaller bound
     * must come first, and no rank outside the range is changed here.
     */
    public boolean rankDown(int aOldRank, int aNewRank) {
        boolean fgRet = false;
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            if (database == null) {
                return fgRet;
            }

            String sql = "UPDATE Device SET rank = rank - 1 WHERE rank >= ? AND rank <= ?";
            String args[] = new String[2];
            args[0] = Integer.toString(aOldRank);
            args[1] = Integer.toString(aNewRank);

            try {
                database.execSQL(sql, args);
            } catch (SQLException e) {
                database.close();
                return fgRet;
            }

            database.close();
            fgRet = true;
        }
        return fgRet;
    }    
}
