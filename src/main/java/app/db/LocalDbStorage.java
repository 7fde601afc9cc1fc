/*
 * Stores call logs and attendance entries in a private SQLite database file named amps.db and
 * reads them back for the rest of the app. createTables must run first so that sfm_call_log_master
 * and sfm_attendance exist. Most methods open the database on their own, do one job and close it
 * before returning, so no connection is kept between calls. Rows that come from the server keep
 * the server key and have is_synced_to_server set to 1. Rows made on the device take their key
 * from a decreasing counter kept by the session manager and start with the flag at 0, until
 * updateCallStatus, markCallLogSynced or updateAttendance mark them synced. Every query method
 * returns a cursor already on its first row, or null when nothing matched.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.model.AttendanceRecord;
import app.model.CallLogRecord;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.util.ArrayList;

public class LocalDbStorage {

	/**
	 * Removes rows that are flagged synced and also have a key above zero, so a row whose iKey is
	 * zero or lower stays even when flagged. The where clause uses call-log column names for any
	 * table it is given; both tables define iKey and is_synced_to_server, so it fits either one.
	 */
	public void deleteSyncedRecords(Context context,String TableName) {
		Log.e("table",TableName);
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// The existence check opens a second handle to the same file. Without it, deleting from a
		// table that was never created would throw SQLiteException instead of doing nothing.
		if(!isTableMissing(context,TableName)){
			db.delete(TableName, ColumnNames.CallColumn.is_synced_to_server.name() + " = 1 AND " + ColumnNames.CallColumn.iKey.name() +" > 0", null);
		}
		db.close();
	}

	/**
	 * Empties the named table whatever the sync state, so unsynced local rows are lost as well. A
	 * table that does not exist is skipped rather than raising an error.
	 */
	public void deleteAllRecords(Context context,String TableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		if(!isTableMissing(context,TableName)){
			db.delete(TableName, null, null);
		}
		db.close();
	}

	/**
	 * Can run on every start because CREATE TABLE IF NOT EXISTS leaves an existing table
	 * untouched. For the same reason, a column added to these statements never reaches a device
	 * whose table was created earlier.
	 */
	public void createTables(Context context) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(
					"amps.db", Context.MODE_PRIVATE, null);
			// iKey is declared int, not INTEGER, so it is not an alias of the rowid, but the
			// primary key still rejects a second row with the same key. That is why saveCallLogs
			// checks for a row before inserting. Columns declared int have integer affinity, so
			// the decimal strings the insert methods bind are stored as numbers.
			db.execSQL("CREATE TABLE IF NOT EXISTS sfm_call_log_master\t(iKey   int NOT NULL PRIMARY KEY , \tiCallCategorykey   int DEFAULT '0' , \tiCallMode   int DEFAULT '0' , \tcCallType   int DEFAULT '0' , \tiRespoKey   int DEFAULT '0' , \tiRespotm   int DEFAULT '0' , \tiSevKey   int DEFAULT '0' , \tiSevTm   int DEFAULT '0' , \tiCallLocKey   int DEFAULT '0' , \tiLogByKey   int DEFAULT '0' , \tiEmpKey   int DEFAULT '0' , \tiBrnKey   int DEFAULT '0' , \tiHelpDeskKey   int DEFAULT '0' , \tiSoftType   int DEFAULT '0' , \tiFeedBackType   int DEFAULT '0' , \tiCompKey   int DEFAULT '0' , \tiEscFlg   int DEFAULT '0' , \tvcCallMode  varchar (100)  DEFAULT ''   ,  \tvcCallNo  varchar (100)  DEFAULT ''   ,  \tdtCallDttm  varchar (100)  DEFAULT ''   ,  \tvcCallCatName  varchar (100)  DEFAULT ''   ,  \tvcCallDetail  varchar (100)  DEFAULT ''   ,  \tvcLocationDetails  varchar (100)  DEFAULT ''   ,  \tvcStatusFlg  varchar (100)  DEFAULT ''   ,  \tdtFinishDtTm  varchar (100)  DEFAULT ''   ,  \tvcBranch  varchar (100)  DEFAULT ''   ,  \tvcEmployeeName  varchar (100)  DEFAULT ''   ,  \tvcField1  varchar (100)  DEFAULT ''   ,  \tvcField2  varchar (100)  DEFAULT ''   ,  \tvcField3  varchar (100)  DEFAULT ''   ,  \tvcField4  varchar (100)  DEFAULT ''   ,  \tvcRemarks  varchar (100)  DEFAULT ''   ,  \tvcConfirmationDate  varchar (100)  DEFAULT ''   ,  \tvcCompName  varchar (100)  DEFAULT ''   ,  \tdtExpDttm  varchar (100)  DEFAULT ''   ,  \tdtEscDttm  varchar (100)  DEFAULT ''   ,  \tvcAssignEmpName  varchar (100)  DEFAULT ''  , \tvcCityName varchar (100)  DEFAULT '' ,   dtPostPoneDtTm  varchar (100)  DEFAULT ''  ,    vcWHNo  varchar (100)  DEFAULT ''  ,    vcServiceName  varchar (100)  DEFAULT ''  ,    vcAssetName  varchar (100)  DEFAULT ''  ,    vcStatusDateTime varchar(100) DEFAULT '',   vcCancelRem varchar(100) DEFAULT '',   iStatus varchar(100) DEFAULT '',   iCallCategory int(100) DEFAULT '0' ,   vcAssignMobile varchar(100) DEFAULT '',   vcReOpenRem varchar(100) DEFAULT '',   iCityKey int(100) DEFAULT '0',   iSiteKey int(100) DEFAULT '0',   iBuildingKey int(100) DEFAULT '0',   iFloorKey int(100) DEFAULT '0',   iWingKey int(100) DEFAULT '0',   iFlatKey int(100) DEFAULT '0',   iRoomKey int(100) DEFAULT '0',   vcSiteName varchar(100) DEFAULT '',   vcBuildingName varchar(100) DEFAULT '',   vcFloorName varchar(100) DEFAULT '',   vcWingName varchar(100) DEFAULT '',   vcFlatName varchar(100) DEFAULT '',   vcRoomName varchar(100) DEFAULT '',   vcImagePath varchar(10000) DEFAULT '',   is_synced_to_server int DEFAULT '0'); ");

			// In this table every column except iKey and the sync flag is text, including key-like
			// ones such as iEmpKey, iBrnKey and iStatus, so sorting and comparing them follows
			// text rules.
			db.execSQL("CREATE TABLE IF NOT EXISTS sfm_attendance\t(iKey   int NOT NULL PRIMARY KEY , \tiEmpKey  varchar (100)  DEFAULT ''   ,  \tvcDate  varchar (100)  DEFAULT ''   ,  \tvcOutDate  varchar (100)  DEFAULT ''   ,  \tiAreaKey  varchar (100)  DEFAULT ''   ,  \tiOutAreaKey  varchar (100)  DEFAULT ''   ,  \tiCityKey  varchar (100)  DEFAULT ''   ,  \tiBrnKey  varchar (100)  DEFAULT ''   ,  \tiOutBrnKey  varchar (100)  DEFAULT ''   ,  \tvcLocName  varchar (100)  DEFAULT ''   ,  \tvcOutLocName  varchar (100)  DEFAULT ''   ,  \tvcInTime  varchar (100)  DEFAULT ''   ,  \tvcInLat  varchar (100)  DEFAULT ''   ,  \tvcInLon  varchar (100)  DEFAULT ''   ,  \tvcOutTime  varchar (100)  DEFAULT ''   ,  \tvcOutLat  varchar (100)  DEFAULT ''   ,  \tvcOutLon  varchar (100)  DEFAULT ''   ,  \tiStatus  varchar (100)  DEFAULT ''   ,  \tiAttFlg  varchar (100)  DEFAULT ''   ,   is_synced_to_server int DEFAULT '0'); ");

			db.close();
		} catch (Exception e) {
			Log.e("TAG", "Exception In the  createDataBase() : " + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * The filter and ordering use AttendanceColumn names. Rows with status 10 or 11 are left out,
	 * and so are rows whose iBrnKey is "------"; the rest come in descending iBrnKey order. Returns
	 * null instead of an empty cursor, and a non-null cursor is already on its first row.
	 */
	public Cursor queryActiveCallLogs(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		c = db.query(TableName, cols, ColumnNames.AttendanceColumn.iStatus.name() +" NOT IN (10,11) AND "+ ColumnNames.AttendanceColumn.iBrnKey.name() +" != '------' ", null, null,null, ColumnNames.AttendanceColumn.iBrnKey.name() + " DESC");
		// getCount is checked before moveToFirst so that an empty result turns into null rather
		// than a cursor sitting before its first row. Callers therefore test for null instead of
		// calling getCount.
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}

		db.close();
		return c;
	}

	/**
	 * Returns the rows whose iStatus holds the placeholder text '------', or null when there are
	 * none. The column name comes from the attendance column set, whatever table is passed.
	 */
	public Cursor queryUnassignedCallLogs(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// No order is given, so SQLite decides the row order.
		c = db.query(TableName, cols, ColumnNames.AttendanceColumn.iStatus.name() +" = '------' ", null, null,null, null);
		Log.e("fetchAll", "notNull");
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}
		db.close();
		return c;
	}
	/**
	 * Call-log counterpart of queryActiveCallLogs. It drops rows with status 10 or 11 and rows
	 * still waiting for a call number, then sorts by call number in descending order.
	 */
	public Cursor queryActiveCallNos(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// vcCallNo is varchar, so the descending sort compares text: '900' comes before '1000'
		// because '9' is greater than '1'.
		c = db.query(TableName, cols, ColumnNames.CallColumn.iStatus.name() +" NOT IN (10,11) AND "+ ColumnNames.CallColumn.vcCallNo.name() +" != '------' ", null, null,null, ColumnNames.CallColumn.vcCallNo.name() + " DESC");
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}

		db.close();
		return c;
	}
	/**
	 * Finds calls created on the device that have not yet been given a number, because
	 * insertUnsyncedCallLog writes '------' into vcCallNo. Returns null when no such call is
	 * waiting.
	 */
	public Cursor queryEmptyCallNos(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// The placeholder is compared as plain text, so it must be spelled exactly as the insert
		// writes it.
		c = db.query(TableName, cols, ColumnNames.CallColumn.vcCallNo.name() +" = '------' ", null, null,null, null);
		Log.e("fetchAll", "notNull");
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}
		db.close();
		return c;
	}
	/**
	 * Same filter and order as queryActiveCallNos but without the status test, so rows of every
	 * status that have a real call number are returned.
	 */
	public Cursor queryCallHistory(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		c = db.query(TableName, cols, ColumnNames.CallColumn.vcCallNo.name()+" != '------' ", null, null,null, ColumnNames.CallColumn.vcCallNo.name() + " DESC");
		Log.e("Hstry",c.getCount()+"");
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}

		db.close();
		return c;
	}

	/**
	 * Returns rows whose key column holds the placeholder text '------' rather than a number, or
	 * null when none do. The column name comes from the attendance column set.
	 */
	public Cursor queryEmptyKeyRecords(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		c = db.query(TableName, cols, ColumnNames.AttendanceColumn.iKey.name() +" = '------' ", null, null,null, null);
		Log.e("fetchAll", "notNull");
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchAll", "notNull");
			Log.e("row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchAll", "Null");
		}
		db.close();
		return c;
	}

	/**
	 * Runs a selection built by the caller. The values in selectionArgs are bound in order to the
	 * ? marks and are not spliced into the SQL, while the selection text itself is used as given.
	 * Returns null when no row matches; otherwise the cursor is on its first row.
	 */
	@SuppressLint("LongLogTag")
	public Cursor queryWithSelection(Context context, String TableName, String[] cols,String selection, String... selectionArgs) {
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// the database stays open because the returned cursor still reads from it
		c = db.query(TableName, cols, selection, selectionArgs, null,null, null);
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchCustomSelection", "notNull");
			Log.e("fetchCustomSelection row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchCustomSelection", "Null");
		}
		return c;
	}



	/**
	 * Writes a call log received from the server under its own key, with is_synced_to_server set
	 * to 1. Each value is bound as text: a number becomes its decimal string, and a null object
	 * becomes the string "null", because Java string concatenation turns null into that text.
	 * Returns true when executeInsert gives a row id. Returns false when it reports failure or
	 * throws, for example on a duplicate iKey.
	 */
	@SuppressLint("LongLogTag")
	public boolean insertSyncedCallLog(Context context, CallLogRecord callLog) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		// The bind positions below follow this column list one to one. The column list and the row
		// of question marks must stay the same length, or compiling the statement fails before
		// anything is bound.
		SQLiteStatement statement = db
				.compileStatement("insert into sfm_call_log_master(iKey,iCallCategorykey,iCallMode,cCallType,iRespoKey,iRespotm,iSevKey,iSevTm,iCallLocKey,iLogByKey,iEmpKey,iBrnKey,iHelpDeskKey,iSoftType,iFeedBackType, iCompKey,iEscFlg,vcCallMode,vcCallNo,dtCallDttm,vcCallCatName,vcCallDetail,vcLocationDetails,vcStatusFlg,dtFinishDtTm,vcBranch,vcEmployeeName,vcField1, vcField2,vcField3,vcField4,vcRemarks,vcConfirmationDate,vcCompName,dtExpDttm,dtEscDttm,vcAssignEmpName,vcCityName,dtPostPoneDtTm,vcWHNo,vcServiceName,vcAssetName,vcStatusDateTime,vcCancelRem,iStatus,iCallCategory,vcAssignMobile,vcReOpenRem,iCityKey,iSiteKey,iBuildingKey,iFloorKey,iWingKey,iFlatKey,iRoomKey,vcSiteName,vcBuildingName,vcFloorName,vcWingName,vcFlatName,vcRoomName,vcImagePath,is_synced_to_server)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			// bindString positions start at 1. Position 1 is iKey and takes the server key
			// unchanged.
			statement.bindString(1, callLog.getKey() + "");
			statement.bindString(2, callLog.getCallCategoryKey() + "");
			statement.bindString(3, callLog.getCallModeKey() + "");
			statement.bindString(4, callLog.getCallType() + "");
			statement.bindString(5, callLog.getResponseKey() + "");
			statement.bindString(6, callLog.getResponseTime() + "");
			statement.bindString(7, callLog.getSeverityKey() + "");
			statement.bindString(8, callLog.getSeverityTime() + "");
			statement.bindString(9, callLog.getCallLocationKey() + "");
			statement.bindString(10, callLog.getLogByKey() + "");
			statement.bindString(11, callLog.getEmpKey() + "");
			statement.bindString(12, callLog.getBranchKey() + "");
			statement.bindString(13, callLog.getHelpDeskKey() + "");
			statement.bindString(14, callLog.getSoftType() + "");
			statement.bindString(15, callLog.getFeedbackType() + "");
			statement.bindString(16, callLog.getCompKey() + "");
			statement.bindString(17, callLog.getEscalationFlag() + "");
			statement.bindString(18, callLog.getCallModeName() + "");
			statement.bindString(19, callLog.getCallNo() + "");
			statement.bindString(20, callLog.getCallDateTime() + "");
			statement.bindString(21, callLog.getCallCategoryName() + "");
			statement.bindString(22, callLog.getCallDetail() + "");
			statement.bindString(23, callLog.getLocationDetails() + "");
			statement.bindString(24, callLog.getStatusFlag() + "");
			statement.bindString(25, callLog.getFinishDateTime() + "");
			statement.bindString(26, callLog.getBranch() + "");
			statement.bindString(27, callLog.getEmployeeName() + "");
			statement.bindString(28, callLog.getField1() + "");
			statement.bindString(29, callLog.getField2() + "");
			statement.bindString(30, callLog.getField3() + "");
			statement.bindString(31, callLog.getField4() + "");
			statement.bindString(32, callLog.getRemarks() + "");
			statement.bindString(33, callLog.getConfirmationDate() + "");
			statement.bindString(34, callLog.getCompName() + "");
			statement.bindString(35, callLog.getExpectedDateTime() + "");
			statement.bindString(36, callLog.getEscalationDateTime() + "");
			statement.bindString(37, callLog.getAssignEmpName() + "");
			statement.bindString(38, callLog.getCityName() + "");
			statement.bindString(39, callLog.getPostponeDateTime() + "");
			statement.bindString(40, callLog.getWhNo() + "");
			statement.bindString(41, callLog.getServiceName() + "");
			statement.bindString(42, callLog.getAssetName() + "");
			statement.bindString(43, callLog.getStatusDateTime() + "");
			statement.bindString(44, callLog.getCancelRemarks() + "");
			statement.bindString(45, callLog.getStatus() + "");
			statement.bindString(46, callLog.getCallCategory() + "");
			statement.bindString(47, callLog.getAssignMobile() + "");
			statement.bindString(48, callLog.getReopenRemarks()+"" );
			statement.bindString(49, callLog.getCityKey()+"" );
			statement.bindString(50, callLog.getSiteKey()+"" );
			statement.bindString(51, callLog.getBuildingKey()+"" );
			statement.bindString(52, callLog.getFloorKey()+"" );
			statement.bindString(53, callLog.getWingKey()+"" );
			statement.bindString(54, callLog.getFlatKey()+"" );
			statement.bindString(55, callLog.getRoomKey()+"" );
			statement.bindString(56, callLog.getSiteName()+"" );
			statement.bindString(57, callLog.getBuildingName()+"" );
			statement.bindString(58, callLog.getFloorName()+"" );
			statement.bindString(59, callLog.getWingName()+"" );
			statement.bindString(60, callLog.getFlatName()+"" );
			statement.bindString(61, callLog.getRoomName()+"" );
			statement.bindString(62, callLog.getImagePath()+"" );


			// Marks the row as already synced, so deleteSyncedRecords may remove it later once its
			// key is positive.
			statement.bindString(63, 1 + "");

			// executeInsert returns -1 when no row is written, so only a row id of zero or more
			// counts as success. This early return closes the database itself, because the close
			// at the end of the method is skipped.
			if (statement.executeInsert() >= 0) {
				Log.e("SFMLocalDBStorageinsertCallLog",
						"............................... New Call Log inserted to the DB .........................");
				db.close();
				return true;
			}

		} catch (SQLException e) {
			// SQLite constraint errors extend SQLException, so a duplicate iKey lands here. The
			// method then falls through to close the database and return false.
			Log.e("SFMLocalDBStorage",
					"SQLException in insertNewCallLog" + e.toString());
			e.printStackTrace();
		}
		db.close();
		return false;
	}
	/**
	 * Stores an attendance entry made on the device, with a fresh local key and a sync flag of 0.
	 * Returns true once executeInsert finishes without throwing, whatever row id it gives, and
	 * false on SQLException.
	 */
	@SuppressLint("LongLogTag")
	public boolean insertAttendance(Context context, AttendanceRecord AttendanceModelObject) {
		boolean inserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);

		SQLiteStatement statement;
		statement = db
				.compileStatement("insert into sfm_attendance(iKey,iEmpKey,vcDate,vcOutDate,iAreaKey,iOutAreaKey,iCityKey,iBrnKey,iOutBrnKey,vcLocName,vcOutLocName,vcInTime,vcInLat,vcInLon,vcOutTime, vcOutLat,vcOutLon,iStatus,iAttFlg,is_synced_to_server)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// locally created rows take the next lower key from the stored counter
		int key = SFMApp.sessionManager.getLastLocalKey();
		// Example: if the stored counter holds -7, this row gets -8 and -8 is saved as the new
		// counter value.
		key =key-1;
		// The counter is saved before the insert runs, so a failed insert still uses up its key
		// and the next row gets the key after it. insertUnsyncedCallLog uses the same counter, so
		// keys in the two tables interleave: an attendance row at -8 is followed by a call at -9.
		SFMApp.sessionManager.setLastLocalKey(key);
		try {
			statement.bindString(1, key+"");
			statement.bindString(2, AttendanceModelObject.getEmpKey() + "");
			statement.bindString(3, AttendanceModelObject.getInDate() + "");
			statement.bindString(4, AttendanceModelObject.getOutDate() + "");
			statement.bindString(5, AttendanceModelObject.getAreaKey() + "");
			statement.bindString(6, AttendanceModelObject.getOutAreaKey() + "");
			statement.bindString(7, AttendanceModelObject.getCityKey() + "");
			statement.bindString(8, AttendanceModelObject.getBranchKey() + "");
			statement.bindString(9, AttendanceModelObject.getOutBranchKey() + "");
			statement.bindString(10, AttendanceModelObject.getLocationName() + "");
			statement.bindString(11, AttendanceModelObject.getOutLocationName() + "");
			statement.bindString(12, AttendanceModelObject.getInTime() + "");
			statement.bindString(13, AttendanceModelObject.getInLatitude() + "");
			statement.bindString(14, AttendanceModelObject.getInLongitude() + "");
			statement.bindString(15, AttendanceModelObject.getOutTime() + "");
			statement.bindString(16, AttendanceModelObject.getOutLatitude() + "");
			statement.bindString(17, AttendanceModelObject.getOutLongitude() + "");
			statement.bindString(18, AttendanceModelObject.getStatus() + "");
			statement.bindString(19, AttendanceModelObject.getAttendanceFlag() + "");
			// 0 marks the row as waiting for upload. updateAttendance sets it to 1 when the server
			// key arrives.
			statement.bindString(20, 0 + "");
			// The returned row id is not checked, so success here only means that no SQLException
			// was thrown.
			statement.executeInsert();
			Log.e("SFMLocalDBStorageAttendanceData",
					"............................... New Call Att inserted to the DB .........................");
			inserted = true;

		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", "SQLException in insertNewCallAttLog" + e.toString());
			e.printStackTrace();
		}

		db.close();
		return inserted;
	}

	/**
	 * Stores a call logged on the device before the server knows about it. The key comes from the
	 * shared local counter, vcCallMode is the fixed text 4, vcCallNo is the placeholder '------'
	 * and the sync flag is 0. The record's own key, call mode name and call number are not stored.
	 * Returns true unless an SQLException is thrown.
	 */
	@SuppressLint("LongLogTag")
	public boolean insertUnsyncedCallLog(Context context, CallLogRecord callLog) {
		boolean inserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		SQLiteStatement statement = db
				.compileStatement("insert into sfm_call_log_master(iKey,iCallCategorykey,iCallMode,cCallType,iRespoKey,iRespotm,iSevKey,iSevTm,iCallLocKey,iLogByKey,iEmpKey,iBrnKey,iHelpDeskKey,iSoftType,iFeedBackType, iCompKey,iEscFlg,vcCallMode,vcCallNo,dtCallDttm,vcCallCatName,vcCallDetail,vcLocationDetails,vcStatusFlg,dtFinishDtTm,vcBranch,vcEmployeeName,vcField1, vcField2,vcField3,vcField4,vcRemarks,vcConfirmationDate,vcCompName,dtExpDttm,dtEscDttm,vcAssignEmpName,vcCityName,dtPostPoneDtTm,vcWHNo,vcServiceName,vcAssetName,vcStatusDateTime,vcCancelRem,iStatus,iCallCategory,vcAssignMobile,vcReOpenRem,iCityKey,iSiteKey,iBuildingKey,iFloorKey,iWingKey,iFlatKey,iRoomKey,vcSiteName,vcBuildingName,vcFloorName,vcWingName,vcFlatName,vcRoomName,vcImagePath,is_synced_to_server) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// locally created rows take the next lower key from the stored counter
		int key = SFMApp.sessionManager.getLastLocalKey();
		key=key-1;
		SFMApp.sessionManager.setLastLocalKey(key);
		try {
			// The local key replaces whatever key the record carries, so callers must read the
			// counter if they need to find this row again.
			statement.bindString(1, key+"");
			statement.bindString(2, callLog.getCallCategoryKey() + "");
			statement.bindString(3, callLog.getCallModeKey() + "");
			statement.bindString(4, callLog.getCallType() + "");
			statement.bindString(5, callLog.getResponseKey() + "");
			statement.bindString(6, callLog.getResponseTime() + "");
			statement.bindString(7, callLog.getSeverityKey() + "");
			statement.bindString(8, callLog.getSeverityTime() + "");
			statement.bindString(9, callLog.getCallLocationKey() + "");
			statement.bindString(10, callLog.getLogByKey() + "");
			statement.bindString(11, callLog.getEmpKey() + "");
			statement.bindString(12, callLog.getBranchKey() + "");
			statement.bindString(13, callLog.getHelpDeskKey() + "");
			statement.bindString(14, callLog.getSoftType() + "");
			statement.bindString(15, callLog.getFeedbackType() + "");
			statement.bindString(16, callLog.getCompKey() + "");
			statement.bindString(17, callLog.getEscalationFlag() + "");
			// Position 18 is vcCallMode. It gets the literal 4 instead of the value from the
			// record.
			statement.bindString(18, 4 + "");
			// This placeholder is what queryEmptyCallNos looks for and what queryActiveCallNos and
			// queryCallHistory leave out, until updateCallStatus writes the real call number.
			statement.bindString(19, "------" + "");
			statement.bindString(20, callLog.getCallDateTime() + "");
			statement.bindString(21, callLog.getCallCategoryName() + "");
			statement.bindString(22, callLog.getCallDetail() + "");
			statement.bindString(23, callLog.getLocationDetails() + "");
			statement.bindString(24, callLog.getStatusFlag() + "");
			statement.bindString(25, callLog.getFinishDateTime() + "");
			statement.bindString(26, callLog.getBranch() + "");
			statement.bindString(27, callLog.getEmployeeName() + "");
			statement.bindString(28, callLog.getField1() + "");
			statement.bindString(29, callLog.getField2() + "");
			statement.bindString(30, callLog.getField3() + "");
			statement.bindString(31, callLog.getField4() + "");
			statement.bindString(32, callLog.getRemarks() + "");
			statement.bindString(33, callLog.getConfirmationDate() + "");
			statement.bindString(34, callLog.getCompName() + "");
			statement.bindString(35, callLog.getExpectedDateTime() + "");
			statement.bindString(36, callLog.getEscalationDateTime() + "");
			statement.bindString(37, callLog.getAssignEmpName() + "");
			statement.bindString(38, callLog.getCityName() + "");
			statement.bindString(39, callLog.getPostponeDateTime() + "");
			statement.bindString(40, callLog.getWhNo() + "");
			statement.bindString(41, callLog.getServiceName() + "");
			statement.bindString(42, callLog.getAssetName() + "");
			statement.bindString(43, callLog.getStatusDateTime() + "");
			statement.bindString(44, callLog.getCancelRemarks() + "");
			statement.bindString(45, callLog.getStatus() + "");
			statement.bindString(46, callLog.getCallCategory() + "");
			statement.bindString(47, callLog.getAssignMobile() + "");
			statement.bindString(48, callLog.getReopenRemarks()+"" );
			statement.bindString(49, callLog.getCityKey()+"" );
			statement.bindString(50, callLog.getSiteKey()+"" );
			statement.bindString(51, callLog.getBuildingKey()+"" );
			statement.bindString(52, callLog.getFloorKey()+"" );
			statement.bindString(53, callLog.getWingKey()+"" );
			statement.bindString(54, callLog.getFlatKey()+"" );
			statement.bindString(55, callLog.getRoomKey()+"" );
			statement.bindString(56, callLog.getSiteName()+"" );
			statement.bindString(57, callLog.getBuildingName()+"" );
			statement.bindString(58, callLog.getFloorName()+"" );
			statement.bindString(59, callLog.getWingName()+"" );
			statement.bindString(60, callLog.getFlatName()+"" );
			statement.bindString(61, callLog.getRoomName()+"" );
			statement.bindString(62, callLog.getImagePath()+"" );
			// 0 keeps the row out of deleteSyncedRecords until updateCallStatus or
			// markCallLogSynced sets the flag to 1.
			statement.bindString(63, 0 + "");
			statement.executeInsert();
			Log.e("SFMLocalDBStorageCallLogData",
					"............................... New Call inserted to the DB .........................");
			inserted = true;

		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage",
					"SQLException in insertNewCallLog" + e.toString());
			e.printStackTrace();
		}

		db.close();
		return inserted;
	}
	/**
	 * Looks the name up in sqlite_master. There tbl_name also appears on the indexes and triggers
	 * that belong to a table, hence DISTINCT, and any match means the table exists. The name is
	 * bound as a parameter and compared exactly, so case must match: asking for SFM_ATTENDANCE
	 * reports it missing even though SQLite would accept that spelling in a query.
	 */
	public boolean isTableMissing(Context context, String TableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[] { String.valueOf(TableName) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				db.close();
				return false;
			}
		}
		// Reached only when no row matched. The cursor and database are closed here, just as on
		// the early return above.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		db.close();
		return true;
	}


	/*
	 * Returns true when the given table has no row whose key column equals
	 * the given value.
	 */
	public boolean isRecordMissing(Context context, String TableName, String KeyName, String KeyValue) {
		// A null context is only logged here. openOrCreateDatabase on the next line then throws
		// NullPointerException.
		if (context ==null)
			Log.e("Test", "Context Null");
		else
			Log.e("Test", "Context Not Null");
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		Cursor c = null;
		// KeyValue is bound as a parameter, and because iKey has integer affinity, the text "12"
		// still matches a stored 12. TableName and KeyName are inserted into the SQL as written.
		c = db.query(TableName, null, KeyName + " = ?", new String[] { KeyValue }, null,
				null, null);
		try {
			// Both an empty result and a cursor that cannot move to its first row count as
			// missing.
			if (c == null || c.getCount() == 0) {
				return true;
			} else if (c.moveToFirst()) {
				return false;
			} else
				return true;
		} finally {
			// The finally block closes the cursor and the database on every return path, including
			// the early returns above.
			if (c != null)
				c.close();
			db.close();
		}

	}

	/*
	 * Inserts each call log that is not stored yet and updates the others as synced
	 */
	public boolean saveCallLogs(Context context, ArrayList<CallLogRecord> callLogList) {
		int callLogListItem = 0;
		// Each record costs two database opens: one in isRecordMissing and one in the insert or
		// update. The results of the insert and update are ignored, so the method returns true
		// even if every write failed. An empty list returns true without touching the database.
		for (callLogListItem = 0; callLogListItem < callLogList.size();	callLogListItem++) {
			CallLogRecord callLog = callLogList.get(callLogListItem);
			if (isRecordMissing(context, "sfm_call_log_master" ,ColumnNames.CallColumn.iKey.name(), callLog.getKey() + "")) {
				insertSyncedCallLog(context, callLog);
			} else
			{
				// An existing row is overwritten in every column with the server copy and flagged
				// synced. Example: given keys 5 and 6 where only 5 is stored, row 5 is updated and
				// row 6 is inserted.
				updateCallLog(context, callLog,1);
			}
		}
		return true;
	}

	/*
	 * Updates the call log identified by its key
	 */
	@SuppressLint("LongLogTag")
	public boolean updateCallLog(Context context, CallLogRecord callLog,int isSynced) {
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		try {
			ContentValues values = new ContentValues();
			// iKey is set to the same value it is matched on below, so this method never changes a
			// row's key.
			values.put(ColumnNames.CallColumn.iKey.name(),callLog.getKey()+"");
			values.put(ColumnNames.CallColumn.iCallCategorykey.name(),callLog.getCallCategoryKey()+"");
			values.put(ColumnNames.CallColumn.iCallMode.name(),callLog.getCallModeKey()+"");
			values.put(ColumnNames.CallColumn.cCallType.name(),callLog.getCallType()+"");
			values.put(ColumnNames.CallColumn.iRespoKey.name(),callLog.getResponseKey()+"");
			values.put(ColumnNames.CallColumn.iRespotm.name(),callLog.getResponseTime()+"");
			values.put(ColumnNames.CallColumn.iSevKey.name(),callLog.getSeverityKey()+"");
			values.put(ColumnNames.CallColumn.iSevTm.name(),callLog.getSeverityTime()+"");
			values.put(ColumnNames.CallColumn.iCallLocKey.name(),callLog.getCallLocationKey()+"");
			values.put(ColumnNames.CallColumn.iLogByKey.name(),callLog.getLogByKey()+"");
			values.put(ColumnNames.CallColumn.iEmpKey.name(),callLog.getEmpKey()+"");
			values.put(ColumnNames.CallColumn.iBrnKey.name(),callLog.getBranchKey()+"");
			values.put(ColumnNames.CallColumn.iHelpDeskKey.name(),callLog.getHelpDeskKey()+"");
			values.put(ColumnNames.CallColumn.iSoftType.name(),callLog.getSoftType()+"");
			values.put(ColumnNames.CallColumn.iFeedBackType.name(),callLog.getFeedbackType()+"");
			values.put(ColumnNames.CallColumn.iCompKey.name(),callLog.getCompKey()+"");
			values.put(ColumnNames.CallColumn.iEscFlg.name(),callLog.getEscalationFlag()+"");
			values.put(ColumnNames.CallColumn.vcCallMode.name(),callLog.getCallModeName()+"");
			values.put(ColumnNames.CallColumn.vcCallNo.name(),callLog.getCallNo()+"");
			values.put(ColumnNames.CallColumn.dtCallDttm.name(),callLog.getCallDateTime()+"");
			values.put(ColumnNames.CallColumn.vcCallCatName.name(),callLog.getCallCategoryName()+"");
			values.put(ColumnNames.CallColumn.vcCallDetail.name(),callLog.getCallDetail()+"");
			values.put(ColumnNames.CallColumn.vcLocationDetails.name(),callLog.getLocationDetails()+"");
			values.put(ColumnNames.CallColumn.vcStatusFlg.name(),callLog.getStatusFlag()+"");
			values.put(ColumnNames.CallColumn.dtFinishDtTm.name(),callLog.getFinishDateTime()+"");
			values.put(ColumnNames.CallColumn.vcBranch.name(),callLog.getBranch()+"");
			values.put(ColumnNames.CallColumn.vcEmployeeName.name(),callLog.getEmployeeName()+"");
			values.put(ColumnNames.CallColumn.vcField1.name(),callLog.getField1()+"");
			values.put(ColumnNames.CallColumn.vcField2.name(),callLog.getField2()+"");
			values.put(ColumnNames.CallColumn.vcField3.name(),callLog.getField3()+"");
			values.put(ColumnNames.CallColumn.vcField4.name(),callLog.getField4()+"");
			values.put(ColumnNames.CallColumn.vcRemarks.name(),callLog.getRemarks()+"");
			values.put(ColumnNames.CallColumn.vcConfirmationDate.name(),callLog.getConfirmationDate()+"");
			values.put(ColumnNames.CallColumn.vcCompName.name(),callLog.getCompName()+"");
			values.put(ColumnNames.CallColumn.dtExpDttm.name(),callLog.getExpectedDateTime()+"");
			values.put(ColumnNames.CallColumn.dtEscDttm.name(),callLog.getEscalationDateTime()+"");
			values.put(ColumnNames.CallColumn.vcAssignEmpName.name(),callLog.getAssignEmpName()+"");
			values.put(ColumnNames.CallColumn.vcCityName.name(),callLog.getCityName()+"");
			values.put(ColumnNames.CallColumn.dtPostPoneDtTm.name(),callLog.getPostponeDateTime()+"");
			values.put(ColumnNames.CallColumn.vcWHNo.name(),callLog.getWhNo()+"");
			values.put(ColumnNames.CallColumn.vcServiceName.name(),callLog.getServiceName()+"");
			values.put(ColumnNames.CallColumn.vcAssetName.name(),callLog.getAssetName()+"");
			values.put(ColumnNames.CallColumn.vcStatusDateTime.name(),callLog.getStatusDateTime()+"");
			values.put(ColumnNames.CallColumn.vcCancelRem.name(),callLog.getCancelRemarks()+"");
			values.put(ColumnNames.CallColumn.iStatus.name(),callLog.getStatus()+"");
			values.put(ColumnNames.CallColumn.iCallCategory.name(),callLog.getCallCategory()+"");
			values.put(ColumnNames.CallColumn.vcAssignMobile.name(),callLog.getAssignMobile()+"");
			values.put(ColumnNames.CallColumn.vcReOpenRem.name(),callLog.getReopenRemarks()+"");
			values.put(ColumnNames.CallColumn.iCityKey.name(),callLog.getCityKey()+"");
			values.put(ColumnNames.CallColumn.iSiteKey.name(),callLog.getSiteKey()+"");
			values.put(ColumnNames.CallColumn.iBuildingKey.name(),callLog.getBuildingKey()+"");
			values.put(ColumnNames.CallColumn.iFloorKey.name(),callLog.getFloorKey()+"");
			values.put(ColumnNames.CallColumn.iWingKey.name(),callLog.getWingKey()+"");
			values.put(ColumnNames.CallColumn.iFlatKey.name(),callLog.getFlatKey()+"");
			values.put(ColumnNames.CallColumn.iRoomKey.name(),callLog.getRoomKey()+"");
			values.put(ColumnNames.CallColumn.vcSiteName.name(),callLog.getSiteName()+"");
			values.put(ColumnNames.CallColumn.vcBuildingName.name(),callLog.getBuildingName()+"");
			values.put(ColumnNames.CallColumn.vcFloorName.name(),callLog.getFloorName()+"");
			values.put(ColumnNames.CallColumn.vcWingName.name(),callLog.getWingName()+"");
			values.put(ColumnNames.CallColumn.vcFlatName.name(),callLog.getFlatName()+"");
			values.put(ColumnNames.CallColumn.vcRoomName.name(),callLog.getRoomName()+"");
			values.put(ColumnNames.CallColumn.vcImagePath.name(),callLog.getImagePath()+"");
			// isSynced goes in as an integer, unlike the other values, which are text.
			// saveCallLogs passes 1.
			values.put(ColumnNames.CallColumn.is_synced_to_server.name(),isSynced);
			rowsAffected = db.update("sfm_call_log_master", values,	ColumnNames.CallColumn.iKey.name() + " = ?", new String[] { callLog.getKey() + "" });
			Log.e("SFMLocalDBStorage updateCallLog",
					"............................... One Call updated to the DB .........................");
			// Success means at least one row matched the key. A key that is not in the table
			// returns false and inserts nothing.
			boolean updated = rowsAffected > 0;
			db.close();
			successfullyInserted = updated;
		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", e.toString());
			e.printStackTrace();
			Log.e("SFMLocalDBStorage",
					"SQLException in updateCallLog" + e.toString());
		}
		return successfullyInserted;
	}

	/**
	 * Applies the server's reply to one call. The row found by oldKey gets the new key iKey, its
	 * call number, status, expected time, assignee name and mobile, service name, a status label
	 * and a sync flag of 1. Returns true whenever no SQLException is thrown, even if no row
	 * matched oldKey.
	 */
	@SuppressLint("LongLogTag")
	public boolean updateCallStatus(Context context, String oldKey, String iKey, String vcCallNo, String dtExpDttm, String vcAssignEmpName, String vcAssignMobile, String iStatus, String vcServiceName) {
		String[] callStatus =	context.getResources().getStringArray(R.array.callStatus);
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		try {
			ContentValues values = new ContentValues();
			// Writing iKey while matching on oldKey moves a locally keyed row onto its server key.
			// If another row already holds iKey, the primary key makes the update throw, and the
			// method returns false.
			values.put(ColumnNames.CallColumn.iKey.name(), iKey + "");
			values.put(ColumnNames.CallColumn.vcCallNo.name(), vcCallNo + "");
			values.put(ColumnNames.CallColumn.iStatus.name(), iStatus+"");
			values.put(ColumnNames.CallColumn.dtExpDttm.name(), dtExpDttm + "");
			values.put(ColumnNames.CallColumn.vcAssignEmpName.name(), vcAssignEmpName + "");
			values.put(ColumnNames.CallColumn.vcAssignMobile.name(), vcAssignMobile + "");
			values.put(ColumnNames.CallColumn.vcServiceName.name(),vcServiceName+"");
			// The label is read from the callStatus string array one slot past the status value,
			// so status "3" reads index 4. A non-numeric status throws NumberFormatException, and
			// a status at or past the end of the array throws ArrayIndexOutOfBoundsException.
			// Neither is an SQLException, so both reach the caller.
			values.put(ColumnNames.CallColumn.vcStatusFlg.name(),callStatus[Integer.parseInt(iStatus)+1]+"");
			values.put(ColumnNames.CallColumn.is_synced_to_server.name(),1+"");
			rowsAffected = db.update("sfm_call_log_master", values, ColumnNames.CallColumn.iKey.name()+" = ?", new String[] { oldKey });
			Log.e("SFMLocalDBStorageupdateCallNo affected_rows : " + rowsAffected,
					"............................... " +
							"One Call Id is updated to the DB .........................");
			db.close();
			successfullyInserted = true;
		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", e.toString());
			e.printStackTrace();
		}
		return successfullyInserted;
	}





	/**
	 * Sets only the sync flag of the call-log row whose iKey equals LogId, leaving its key
	 * unchanged, so a row with a local key keeps that key. Returns true unless an SQLException is
	 * thrown, including when no row matched.
	 */
	@SuppressLint("LongLogTag")
	public boolean markCallLogSynced(Context context, String	LogId,String TableName) {
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		try {
			ContentValues values = new ContentValues();
			values.put(ColumnNames.CallColumn.is_synced_to_server.name(), 1+"");
			// LogId is bound as text, and integer affinity on iKey lets a decimal string match the
			// stored number.
			rowsAffected = db.update("sfm_call_log_master", values, ColumnNames.CallColumn.iKey.name()+" = ?", new String[] { LogId });
			Log.e("SFMLocalDBStorageupdateCalldetails affected_rows : " + rowsAffected,
					"...............................One Call id is updated as synced.........................");
			db.close();
			successfullyInserted = true;
		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", e.toString());
			e.printStackTrace();
		}


		return successfullyInserted;
	}

	/**
	 * Marks the attendance row oldKey as synced and gives it the server key iKey; MarkAttendance
	 * passes the server key for both. Returns true even when no row matched.
	 */
	@SuppressLint("LongLogTag")
	public boolean updateAttendance(Context context, String oldKey, String iKey) {
		int rowsAffected = 0;
		boolean successfullyUpdated = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		try {
			ContentValues values = new ContentValues();
			// When oldKey and iKey differ and another row already holds iKey, the primary key
			// makes this update throw, which is caught and reported as false.
			values.put(ColumnNames.AttendanceColumn.iKey.name(), iKey + "");
			// A flag of 1 lets deleteSyncedRecords remove the row once its key is positive.
			values.put(ColumnNames.AttendanceColumn.is_synced_to_server.name(), 1+"");
			rowsAffected = db.update("sfm_attendance", values, ColumnNames.AttendanceColumn.iKey.name()+" = ?", new String[] { oldKey });
			Log.e("SFMLocalDBStorageupdateAttendance affected_rows : " + rowsAffected,
					"...............................One attendance id is updated as synced.........................");
			db.close();
			successfullyUpdated = true;
		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", e.toString());
			e.printStackTrace();
		}


		return successfullyUpdated;
	}

	/**
	 * Replaces the stored image path of one call log and leaves its sync flag unchanged. Returns
	 * true unless an SQLException is thrown, whether or not a row matched.
	 */
	@SuppressLint("LongLogTag")
	public boolean updateCallImagePath(Context context, int iKey, String vcImagePath) {
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", Context.MODE_PRIVATE, null);
		try {
			ContentValues values = new ContentValues();
			values.put(ColumnNames.CallColumn.vcImagePath.name(), vcImagePath + "");
			// The int key is joined straight into the where clause, which works because an int
			// prints only digits and an optional minus sign: a key of -5 gives "iKey = -5".
			rowsAffected = db.update("sfm_call_log_master", values, ColumnNames.CallColumn.iKey.name()+" = "+iKey,null);
			Log.e("SFMLocalDBStorageupdateCallNo affected_rows : " + rowsAffected,
					"............................... " +
							"One Image URL  is updated to the DB .........................");
			db.close();
			successfullyInserted = true;
		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage", e.toString());
			e.printStackTrace();
		}
		return successfullyInserted;
	}

}
