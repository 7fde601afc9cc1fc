package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.core.data.sfm.model.AttendanceRecord;
import app.core.data.sfm.model.AttendanceRecord2;

import com.norveno.tefmo.amps.App.SFMApp;
import com.rebha.nestien.R;

import java.util.ArrayList;

/**
 * Stores call logs and attendance in the app database "amps.db", opening and closing the database
 * inside each method instead of holding a connection.
 */
public class LocalDbStorage {

	public LocalDbStorage() {
		new ArrayList<>();
	}

	public void deleteSyncedRecords(Context context,String TableName) {
		Log.e("table",TableName);
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		if(!isTableMissing(context,TableName)){
			// Only rows that are synced and have a positive key are removed. Rows with the
			// negative keys made by insertAttendance and insertUnsyncedCallLog stay until they are
			// synced under a server key.
			db.delete(TableName, LocalDbConst.CallColumn.is_synced_to_server.name() + " = 1 AND " + LocalDbConst.CallColumn.iKey.name() +" > 0", null);
		}
		db.close();
	}

	/**
	 * Empties the whole table if it exists, whether or not its rows have been synced.
	 */
	public void deleteAllRecords(Context context,String TableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		if(!isTableMissing(context,TableName)){
			db.delete(TableName, null, null);
		}
		db.close();
	}

	/**
	 * IF NOT EXISTS makes repeated calls harmless, but it also means columns added here later do
	 * not reach tables that already exist. Any failure is only logged.
	 */
	public void createTables(Context context) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(
					"amps.db", 0, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS sfm_call_log_master\t(iKey   int NOT NULL PRIMARY KEY , \tiCallCategorykey   int DEFAULT '0' , \tiCallMode   int DEFAULT '0' , \tcCallType   int DEFAULT '0' , \tiRespoKey   int DEFAULT '0' , \tiRespotm   int DEFAULT '0' , \tiSevKey   int DEFAULT '0' , \tiSevTm   int DEFAULT '0' , \tiCallLocKey   int DEFAULT '0' , \tiLogByKey   int DEFAULT '0' , \tiEmpKey   int DEFAULT '0' , \tiBrnKey   int DEFAULT '0' , \tiHelpDeskKey   int DEFAULT '0' , \tiSoftType   int DEFAULT '0' , \tiFeedBackType   int DEFAULT '0' , \tiCompKey   int DEFAULT '0' , \tiEscFlg   int DEFAULT '0' , \tvcCallMode  varchar (100)  DEFAULT ''   ,  \tvcCallNo  varchar (100)  DEFAULT ''   ,  \tdtCallDttm  varchar (100)  DEFAULT ''   ,  \tvcCallCatName  varchar (100)  DEFAULT ''   ,  \tvcCallDetail  varchar (100)  DEFAULT ''   ,  \tvcLocationDetails  varchar (100)  DEFAULT ''   ,  \tvcStatusFlg  varchar (100)  DEFAULT ''   ,  \tdtFinishDtTm  varchar (100)  DEFAULT ''   ,  \tvcBranch  varchar (100)  DEFAULT ''   ,  \tvcEmployeeName  varchar (100)  DEFAULT ''   ,  \tvcField1  varchar (100)  DEFAULT ''   ,  \tvcField2  varchar (100)  DEFAULT ''   ,  \tvcField3  varchar (100)  DEFAULT ''   ,  \tvcField4  varchar (100)  DEFAULT ''   ,  \tvcRemarks  varchar (100)  DEFAULT ''   ,  \tvcConfirmationDate  varchar (100)  DEFAULT ''   ,  \tvcCompName  varchar (100)  DEFAULT ''   ,  \tdtExpDttm  varchar (100)  DEFAULT ''   ,  \tdtEscDttm  varchar (100)  DEFAULT ''   ,  \tvcAssignEmpName  varchar (100)  DEFAULT ''  , \tvcCityName varchar (100)  DEFAULT '' ,   dtPostPoneDtTm  varchar (100)  DEFAULT ''  ,    vcWHNo  varchar (100)  DEFAULT ''  ,    vcServiceName  varchar (100)  DEFAULT ''  ,    vcAssetName  varchar (100)  DEFAULT ''  ,    vcStatusDateTime varchar(100) DEFAULT '',   vcCancelRem varchar(100) DEFAULT '',   iStatus varchar(100) DEFAULT '',   iCallCategory int(100) DEFAULT '0' ,   vcAssignMobile varchar(100) DEFAULT '',   vcReOpenRem varchar(100) DEFAULT '',   iCityKey int(100) DEFAULT '0',   iSiteKey int(100) DEFAULT '0',   iBuildingKey int(100) DEFAULT '0',   iFloorKey int(100) DEFAULT '0',   iWingKey int(100) DEFAULT '0',   iFlatKey int(100) DEFAULT '0',   iRoomKey int(100) DEFAULT '0',   vcSiteName varchar(100) DEFAULT '',   vcBuildingName varchar(100) DEFAULT '',   vcFloorName varchar(100) DEFAULT '',   vcWingName varchar(100) DEFAULT '',   vcFlatName varchar(100) DEFAULT '',   vcRoomName varchar(100) DEFAULT '',   vcImagePath varchar(10000) DEFAULT '',   is_synced_to_server int DEFAULT '0'); ");

			db.execSQL("CREATE TABLE IF NOT EXISTS sfm_attendance\t(iKey   int NOT NULL PRIMARY KEY , \tiEmpKey  varchar (100)  DEFAULT ''   ,  \tvcDate  varchar (100)  DEFAULT ''   ,  \tvcOutDate  varchar (100)  DEFAULT ''   ,  \tiAreaKey  varchar (100)  DEFAULT ''   ,  \tiOutAreaKey  varchar (100)  DEFAULT ''   ,  \tiCityKey  varchar (100)  DEFAULT ''   ,  \tiBrnKey  varchar (100)  DEFAULT ''   ,  \tiOutBrnKey  varchar (100)  DEFAULT ''   ,  \tvcLocName  varchar (100)  DEFAULT ''   ,  \tvcOutLocName  varchar (100)  DEFAULT ''   ,  \tvcInTime  varchar (100)  DEFAULT ''   ,  \tvcInLat  varchar (100)  DEFAULT ''   ,  \tvcInLon  varchar (100)  DEFAULT ''   ,  \tvcOutTime  varchar (100)  DEFAULT ''   ,  \tvcOutLat  varchar (100)  DEFAULT ''   ,  \tvcOutLon  varchar (100)  DEFAULT ''   ,  \tiStatus  varchar (100)  DEFAULT ''   ,  \tiAttFlg  varchar (100)  DEFAULT ''   ,   is_synced_to_server int DEFAULT '0'); ");

			db.close();
		} catch (Exception e) {
			Log.e("TAG", "Exception In the  createDataBase() : " + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * The filter and ordering use AttendanceColumn names. Rows with status 10 or 11 are left out,
	 * and the newest keys come first in descending order. Returns null instead of an empty cursor,
	 * and a non-null cursor is already on its first row.
	 */
	public Cursor queryActiveCallLogs(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.AttendanceColumn.iStatus.name() +" NOT IN (10,11) AND "+ LocalDbConst.AttendanceColumn.iBrnKey.name() +" != '------' ", null, null,null, LocalDbConst.AttendanceColumn.iBrnKey.name() + " DESC");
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
	 * Selects rows whose iStatus column holds the placeholder "------". Returns null when nothing
	 * matches.
	 */
	public Cursor queryUnassignedCallLogs(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.AttendanceColumn.iStatus.name() +" = '------' ", null, null,null, null);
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
	 * Returns call logs that have a real call number and a status other than 10 or 11, in
	 * descending order of call number, or null when there are none.
	 */
	public Cursor queryActiveCallNos(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.CallColumn.iStatus.name() +" NOT IN (10,11) AND "+ LocalDbConst.CallColumn.vcCallNo.name() +" != '------' ", null, null,null, LocalDbConst.CallColumn.vcCallNo.name() + " DESC");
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
	 * Returns the rows still carrying the placeholder call number, or null when there are none.
	 */
	public Cursor queryEmptyCallNos(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.CallColumn.vcCallNo.name() +" = '------' ", null, null,null, null);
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
	 * Returns every call log that has a real call number, whatever its status, or null when there
	 * are none.
	 */
	public Cursor queryCallHistory(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.CallColumn.vcCallNo.name()+" != '------' ", null, null,null, LocalDbConst.CallColumn.vcCallNo.name() + " DESC");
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
	 * Selects rows whose key holds the placeholder "------", or returns null when none match.
	 */
	public Cursor queryEmptyKeyRecords(Context context, String TableName, String[] cols){
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		c = db.query(TableName, cols, LocalDbConst.AttendanceColumn.iKey.name() +" = '------' ", null, null,null, null);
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

	@SuppressLint("LongLogTag")
	public Cursor queryWithSelection(Context context, String TableName, String[] cols,String selection) {
		Cursor c = null;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		// the database stays open because the returned cursor still reads from it
		c = db.query(TableName, cols, selection, null, null,null, null);
		if (c != null &&c.getCount()!=0&& c.moveToFirst()) {
			Log.e("fetchCustomSelection", "notNull");
			Log.e("fetchCustomSelection row count", c.getCount() + "");
		} else {
			c=null;
			Log.e("fetchCustomSelection", "Null");
		}
		return c;
	}



	@SuppressLint("LongLogTag")
	public boolean insertSyncedCallLog(Context context, AttendanceRecord2 callLog) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		SQLiteStatement statement = db
				.compileStatement("insert into sfm_call_log_master(iKey,iCallCategorykey,iCallMode,cCallType,iRespoKey,iRespotm,iSevKey,iSevTm,iCallLocKey,iLogByKey,iEmpKey,iBrnKey,iHelpDeskKey,iSoftType,iFeedBackType, iCompKey,iEscFlg,vcCallMode,vcCallNo,dtCallDttm,vcCallCatName,vcCallDetail,vcLocationDetails,vcStatusFlg,dtFinishDtTm,vcBranch,vcEmployeeName,vcField1, vcField2,vcField3,vcField4,vcRemarks,vcConfirmationDate,vcCompName,dtExpDttm,dtEscDttm,vcAssignEmpName,vcCityName,dtPostPoneDtTm,vcWHNo,vcServiceName,vcAssetName,vcStatusDateTime,vcCancelRem,iStatus,iCallCategory,vcAssignMobile,vcReOpenRem,iCityKey,iSiteKey,iBuildingKey,iFloorKey,iWingKey,iFlatKey,iRoomKey,vcSiteName,vcBuildingName,vcFloorName,vcWingName,vcFlatName,vcRoomName,vcImagePath,is_synced_to_server)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			// Every value is bound as text, so a null field from the getter is stored as the text
			// "null". In the int columns, SQLite converts numeric text to an integer.
			statement.bindString(1, callLog.getIKey() + "");
			statement.bindString(2, callLog.getICallCategorykey() + "");
			statement.bindString(3, callLog.getICallMode() + "");
			statement.bindString(4, callLog.getCCallType() + "");
			statement.bindString(5, callLog.getIRespoKey() + "");
			statement.bindString(6, callLog.getIRespotm() + "");
			statement.bindString(7, callLog.getISevKey() + "");
			statement.bindString(8, callLog.getISevTm() + "");
			statement.bindString(9, callLog.getICallLocKey() + "");
			statement.bindString(10, callLog.getILogByKey() + "");
			statement.bindString(11, callLog.getIEmpKey() + "");
			statement.bindString(12, callLog.getIBrnKey() + "");
			statement.bindString(13, callLog.getIHelpDeskKey() + "");
			statement.bindString(14, callLog.getISoftType() + "");
			statement.bindString(15, callLog.getIFeedBackType() + "");
			statement.bindString(16, callLog.getICompKey() + "");
			statement.bindString(17, callLog.getIEscFlg() + "");
			statement.bindString(18, callLog.getVcCallMode() + "");
			statement.bindString(19, callLog.getVcCallNo() + "");
			statement.bindString(20, callLog.getDtCallDttm() + "");
			statement.bindString(21, callLog.getVcCallCatName() + "");
			statement.bindString(22, callLog.getVcCallDetail() + "");
			statement.bindString(23, callLog.getVcLocationDetails() + "");
			statement.bindString(24, callLog.getVcStatusFlg() + "");
			statement.bindString(25, callLog.getDtFinishDtTm() + "");
			statement.bindString(26, callLog.getVcBranch() + "");
			statement.bindString(27, callLog.getVcEmployeeName() + "");
			statement.bindString(28, callLog.getVcField1() + "");
			statement.bindString(29, callLog.getVcField2() + "");
			statement.bindString(30, callLog.getVcField3() + "");
			statement.bindString(31, callLog.getVcField4() + "");
			statement.bindString(32, callLog.getVcRemarks() + "");
			statement.bindString(33, callLog.getVcConfirmationDate() + "");
			statement.bindString(34, callLog.getVcCompName() + "");
			statement.bindString(35, callLog.getDtExpDttm() + "");
			statement.bindString(36, callLog.getDtEscDttm() + "");
			statement.bindString(37, callLog.getVcAssignEmpName() + "");
			statement.bindString(38, callLog.getVcCityName() + "");
			statement.bindString(39, callLog.getDtPostPoneDtTm() + "");
			statement.bindString(40, callLog.getVcWHNo() + "");
			statement.bindString(41, callLog.getVcServiceName() + "");
			statement.bindString(42, callLog.getVcAssetName() + "");
			statement.bindString(43, callLog.getVcStatusDateTime() + "");
			statement.bindString(44, callLog.getVcCancelRem() + "");
			statement.bindString(45, callLog.getIStatus() + "");
			statement.bindString(46, callLog.getICallCategory() + "");
			statement.bindString(47, callLog.getVcAssignMobile() + "");
			statement.bindString(48, callLog.getVcReOpenRem()+"" );
			statement.bindString(49, callLog.getICityKey()+"" );
			statement.bindString(50, callLog.getISiteKey()+"" );
			statement.bindString(51, callLog.getIBuildingKey()+"" );
			statement.bindString(52, callLog.getIFloorKey()+"" );
			statement.bindString(53, callLog.getIWingKey()+"" );
			statement.bindString(54, callLog.getIFlatKey()+"" );
			statement.bindString(55, callLog.getIRoomKey()+"" );
			statement.bindString(56, callLog.getVcSiteName()+"" );
			statement.bindString(57, callLog.getVcBuildingName()+"" );
			statement.bindString(58, callLog.getVcFloorName()+"" );
			statement.bindString(59, callLog.getVcWingName()+"" );
			statement.bindString(60, callLog.getVcFlatName()+"" );
			statement.bindString(61, callLog.getVcRoomName()+"" );
			statement.bindString(62, callLog.getVcImagePath()+"" );


			// Rows from this method are marked as already synced (1) and keep the key they came
			// with.
			statement.bindString(63, 1 + "");

			// executeInsert returns -1 when no row was inserted, and then the method returns
			// false.
			if (statement.executeInsert() >= 0) {
				Log.e("SFMLocalDBStorageinsertCallLog",
						"............................... New Call Log inserted to the DB .........................");
				return true;
			}

		} catch (SQLException e) {
			Log.e("SFMLocalDBStorage",
					"SQLException in insertNewCallLog" + e.toString());
			e.printStackTrace();
		}
		db.close();
		return false;
	}
	@SuppressLint("LongLogTag")
	public boolean insertAttendance(Context context, AttendanceRecord AttendanceModelObject) {
		boolean inserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);

		SQLiteStatement statement;
		statement = db
				.compileStatement("insert into sfm_attendance(iKey,iEmpKey,vcDate,vcOutDate,iAreaKey,iOutAreaKey,iCityKey,iBrnKey,iOutBrnKey,vcLocName,vcOutLocName,vcInTime,vcInLat,vcInLon,vcOutTime, vcOutLat,vcOutLon,iStatus,iAttFlg,is_synced_to_server)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// locally created rows take the next lower key from the stored counter
		int key = SFMApp.sessionManager.getLastLocalKey();
		key =key-1;
		SFMApp.sessionManager.setLastLocalKey(key);
		try {
			statement.bindString(1, key+"");
			statement.bindString(2, AttendanceModelObject.getIEmpKey() + "");
			statement.bindString(3, AttendanceModelObject.getVcDate() + "");
			statement.bindString(4, AttendanceModelObject.getVcOutDate() + "");
			statement.bindString(5, AttendanceModelObject.getIAreaKey() + "");
			statement.bindString(6, AttendanceModelObject.getIOutAreaKey() + "");
			statement.bindString(7, AttendanceModelObject.getICityKey() + "");
			statement.bindString(8, AttendanceModelObject.getIBrnKey() + "");
			statement.bindString(9, AttendanceModelObject.getIOutBrnKey() + "");
			statement.bindString(10, AttendanceModelObject.getVcLocName() + "");
			statement.bindString(11, AttendanceModelObject.getVcOutLocName() + "");
			statement.bindString(12, AttendanceModelObject.getVcInTime() + "");
			statement.bindString(13, AttendanceModelObject.getVcInLat() + "");
			statement.bindString(14, AttendanceModelObject.getVcInLon() + "");
			statement.bindString(15, AttendanceModelObject.getVcOutTime() + "");
			statement.bindString(16, AttendanceModelObject.getVcOutLat() + "");
			statement.bindString(17, AttendanceModelObject.getVcOutLon() + "");
			statement.bindString(18, AttendanceModelObject.getIStatus() + "");
			statement.bindString(19, AttendanceModelObject.getIAttFlg() + "");
			statement.bindString(20, 0 + "");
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

	@SuppressLint("LongLogTag")
	public boolean insertUnsyncedCallLog(Context context, AttendanceRecord2 callLog) {
		boolean inserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		SQLiteStatement statement = db
				.compileStatement("insert into sfm_call_log_master(iKey,iCallCategorykey,iCallMode,cCallType,iRespoKey,iRespotm,iSevKey,iSevTm,iCallLocKey,iLogByKey,iEmpKey,iBrnKey,iHelpDeskKey,iSoftType,iFeedBackType, iCompKey,iEscFlg,vcCallMode,vcCallNo,dtCallDttm,vcCallCatName,vcCallDetail,vcLocationDetails,vcStatusFlg,dtFinishDtTm,vcBranch,vcEmployeeName,vcField1, vcField2,vcField3,vcField4,vcRemarks,vcConfirmationDate,vcCompName,dtExpDttm,dtEscDttm,vcAssignEmpName,vcCityName,dtPostPoneDtTm,vcWHNo,vcServiceName,vcAssetName,vcStatusDateTime,vcCancelRem,iStatus,iCallCategory,vcAssignMobile,vcReOpenRem,iCityKey,iSiteKey,iBuildingKey,iFloorKey,iWingKey,iFlatKey,iRoomKey,vcSiteName,vcBuildingName,vcFloorName,vcWingName,vcFlatName,vcRoomName,vcImagePath,is_synced_to_server) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// locally created rows take the next lower key from the stored counter
		int key = SFMApp.sessionManager.getLastLocalKey();
		key=key-1;
		SFMApp.sessionManager.setLastLocalKey(key);
		try {
			statement.bindString(1, key+"");
			statement.bindString(2, callLog.getICallCategorykey() + "");
			statement.bindString(3, callLog.getICallMode() + "");
			statement.bindString(4, callLog.getCCallType() + "");
			statement.bindString(5, callLog.getIRespoKey() + "");
			statement.bindString(6, callLog.getIRespotm() + "");
			statement.bindString(7, callLog.getISevKey() + "");
			statement.bindString(8, callLog.getISevTm() + "");
			statement.bindString(9, callLog.getICallLocKey() + "");
			statement.bindString(10, callLog.getILogByKey() + "");
			statement.bindString(11, callLog.getIEmpKey() + "");
			statement.bindString(12, callLog.getIBrnKey() + "");
			statement.bindString(13, callLog.getIHelpDeskKey() + "");
			statement.bindString(14, callLog.getISoftType() + "");
			statement.bindString(15, callLog.getIFeedBackType() + "");
			statement.bindString(16, callLog.getICompKey() + "");
			statement.bindString(17, callLog.getIEscFlg() + "");
			// Locally created calls always get call mode 4 and the placeholder call number
			// "------". queryEmptyCallNos finds rows by that placeholder, and the call-number
			// queries leave them out.
			statement.bindString(18, 4 + "");
			statement.bindString(19, "------" + "");
			statement.bindString(20, callLog.getDtCallDttm() + "");
			statement.bindString(21, callLog.getVcCallCatName() + "");
			statement.bindString(22, callLog.getVcCallDetail() + "");
			statement.bindString(23, callLog.getVcLocationDetails() + "");
			statement.bindString(24, callLog.getVcStatusFlg() + "");
			statement.bindString(25, callLog.getDtFinishDtTm() + "");
			statement.bindString(26, callLog.getVcBranch() + "");
			statement.bindString(27, callLog.getVcEmployeeName() + "");
			statement.bindString(28, callLog.getVcField1() + "");
			statement.bindString(29, callLog.getVcField2() + "");
			statement.bindString(30, callLog.getVcField3() + "");
			statement.bindString(31, callLog.getVcField4() + "");
			statement.bindString(32, callLog.getVcRemarks() + "");
			statement.bindString(33, callLog.getVcConfirmationDate() + "");
			statement.bindString(34, callLog.getVcCompName() + "");
			statement.bindString(35, callLog.getDtExpDttm() + "");
			statement.bindString(36, callLog.getDtEscDttm() + "");
			statement.bindString(37, callLog.getVcAssignEmpName() + "");
			statement.bindString(38, callLog.getVcCityName() + "");
			statement.bindString(39, callLog.getDtPostPoneDtTm() + "");
			statement.bindString(40, callLog.getVcWHNo() + "");
			statement.bindString(41, callLog.getVcServiceName() + "");
			statement.bindString(42, callLog.getVcAssetName() + "");
			statement.bindString(43, callLog.getVcStatusDateTime() + "");
			statement.bindString(44, callLog.getVcCancelRem() + "");
			statement.bindString(45, callLog.getIStatus() + "");
			statement.bindString(46, callLog.getICallCategory() + "");
			statement.bindString(47, callLog.getVcAssignMobile() + "");
			statement.bindString(48, callLog.getVcReOpenRem()+"" );
			statement.bindString(49, callLog.getICityKey()+"" );
			statement.bindString(50, callLog.getISiteKey()+"" );
			statement.bindString(51, callLog.getIBuildingKey()+"" );
			statement.bindString(52, callLog.getIFloorKey()+"" );
			statement.bindString(53, callLog.getIWingKey()+"" );
			statement.bindString(54, callLog.getIFlatKey()+"" );
			statement.bindString(55, callLog.getIRoomKey()+"" );
			statement.bindString(56, callLog.getVcSiteName()+"" );
			statement.bindString(57, callLog.getVcBuildingName()+"" );
			statement.bindString(58, callLog.getVcFloorName()+"" );
			statement.bindString(59, callLog.getVcWingName()+"" );
			statement.bindString(60, callLog.getVcFlatName()+"" );
			statement.bindString(61, callLog.getVcRoomName()+"" );
			statement.bindString(62, callLog.getVcImagePath()+"" );
			// A value of 0 marks the row as still to be sent; deleteSyncedRecords keeps it.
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
	 * Returns true when sqlite_master has no table of that name. The delete methods call this
	 * first because deleting from a table that does not exist throws.
	 */
	public boolean isTableMissing(Context context, String TableName) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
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
		if (context ==null)
			Log.e("Test", "Context Null");
		else
			Log.e("Test", "Context Not Null");
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		Cursor c = null;
		c = db.query(TableName, null, KeyName + " = ?", new String[] { KeyValue }, null,
				null, null);
		// No rows means the key value is not present, so this returns true.
		if (c == null || c.getCount() == 0) {
			return true;
		} else if (c.moveToFirst()) {
			return false;
		} else
			return true;

	}

	/*
	 * Inserts each call log that is not stored yet and updates the others as synced
	 */
	public boolean saveCallLogs(Context context, ArrayList<AttendanceRecord2> callLogList) {
		int callLogListItem = 0;
		for (callLogListItem = 0; callLogListItem < callLogList.size();	callLogListItem++) {
			AttendanceRecord2 callLog = callLogList.get(callLogListItem);
			// The key is compared as text, and SQLite matches it against the int iKey column by
			// type affinity.
			if (isRecordMissing(context, "sfm_call_log_master" ,LocalDbConst.CallColumn.iKey.name(), callLog.getIKey() + "")) {
				insertSyncedCallLog(context, callLog);
			} else
			{
				updateCallLog(context, callLog,1);
			}
		}
		return true;
	}

	/*
	 * Updates the call log identified by its key
	 */
	@SuppressLint("LongLogTag")
	public boolean updateCallLog(Context context, AttendanceRecord2 callLog,int isSynced) {
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		try {
			ContentValues values = new ContentValues();
			values.put(LocalDbConst.CallColumn.iKey.name(),callLog.getIKey()+"");
			values.put(LocalDbConst.CallColumn.iCallCategorykey.name(),callLog.getICallCategorykey()+"");
			values.put(LocalDbConst.CallColumn.iCallMode.name(),callLog.getICallMode()+"");
			values.put(LocalDbConst.CallColumn.cCallType.name(),callLog.getCCallType()+"");
			values.put(LocalDbConst.CallColumn.iRespoKey.name(),callLog.getIRespoKey()+"");
			values.put(LocalDbConst.CallColumn.iRespotm.name(),callLog.getIRespotm()+"");
			values.put(LocalDbConst.CallColumn.iSevKey.name(),callLog.getISevKey()+"");
			values.put(LocalDbConst.CallColumn.iSevTm.name(),callLog.getISevTm()+"");
			values.put(LocalDbConst.CallColumn.iCallLocKey.name(),callLog.getICallLocKey()+"");
			values.put(LocalDbConst.CallColumn.iLogByKey.name(),callLog.getILogByKey()+"");
			values.put(LocalDbConst.CallColumn.iEmpKey.name(),callLog.getIEmpKey()+"");
			values.put(LocalDbConst.CallColumn.iBrnKey.name(),callLog.getIBrnKey()+"");
			values.put(LocalDbConst.CallColumn.iHelpDeskKey.name(),callLog.getIHelpDeskKey()+"");
			values.put(LocalDbConst.CallColumn.iSoftType.name(),callLog.getISoftType()+"");
			values.put(LocalDbConst.CallColumn.iFeedBackType.name(),callLog.getIFeedBackType()+"");
			values.put(LocalDbConst.CallColumn.iCompKey.name(),callLog.getICompKey()+"");
			values.put(LocalDbConst.CallColumn.iEscFlg.name(),callLog.getIEscFlg()+"");
			values.put(LocalDbConst.CallColumn.vcCallMode.name(),callLog.getVcCallMode()+"");
			values.put(LocalDbConst.CallColumn.vcCallNo.name(),callLog.getVcCallNo()+"");
			values.put(LocalDbConst.CallColumn.dtCallDttm.name(),callLog.getDtCallDttm()+"");
			values.put(LocalDbConst.CallColumn.vcCallCatName.name(),callLog.getVcCallCatName()+"");
			values.put(LocalDbConst.CallColumn.vcCallDetail.name(),callLog.getVcCallDetail()+"");
			values.put(LocalDbConst.CallColumn.vcLocationDetails.name(),callLog.getVcLocationDetails()+"");
			values.put(LocalDbConst.CallColumn.vcStatusFlg.name(),callLog.getVcStatusFlg()+"");
			values.put(LocalDbConst.CallColumn.dtFinishDtTm.name(),callLog.getDtFinishDtTm()+"");
			values.put(LocalDbConst.CallColumn.vcBranch.name(),callLog.getVcBranch()+"");
			values.put(LocalDbConst.CallColumn.vcEmployeeName.name(),callLog.getVcEmployeeName()+"");
			values.put(LocalDbConst.CallColumn.vcField1.name(),callLog.getVcField1()+"");
			values.put(LocalDbConst.CallColumn.vcField2.name(),callLog.getVcField2()+"");
			values.put(LocalDbConst.CallColumn.vcField3.name(),callLog.getVcField3()+"");
			values.put(LocalDbConst.CallColumn.vcField4.name(),callLog.getVcField4()+"");
			values.put(LocalDbConst.CallColumn.vcRemarks.name(),callLog.getVcRemarks()+"");
			values.put(LocalDbConst.CallColumn.vcConfirmationDate.name(),callLog.getVcConfirmationDate()+"");
			values.put(LocalDbConst.CallColumn.vcCompName.name(),callLog.getVcCompName()+"");
			values.put(LocalDbConst.CallColumn.dtExpDttm.name(),callLog.getDtExpDttm()+"");
			values.put(LocalDbConst.CallColumn.dtEscDttm.name(),callLog.getDtEscDttm()+"");
			values.put(LocalDbConst.CallColumn.vcAssignEmpName.name(),callLog.getVcAssignEmpName()+"");
			values.put(LocalDbConst.CallColumn.vcCityName.name(),callLog.getVcCityName()+"");
			values.put(LocalDbConst.CallColumn.dtPostPoneDtTm.name(),callLog.getDtPostPoneDtTm()+"");
			values.put(LocalDbConst.CallColumn.vcWHNo.name(),callLog.getVcWHNo()+"");
			values.put(LocalDbConst.CallColumn.vcServiceName.name(),callLog.getVcServiceName()+"");
			values.put(LocalDbConst.CallColumn.vcAssetName.name(),callLog.getVcAssetName()+"");
			values.put(LocalDbConst.CallColumn.vcStatusDateTime.name(),callLog.getVcStatusDateTime()+"");
			values.put(LocalDbConst.CallColumn.vcCancelRem.name(),callLog.getVcCancelRem()+"");
			values.put(LocalDbConst.CallColumn.iStatus.name(),callLog.getIStatus()+"");
			values.put(LocalDbConst.CallColumn.iCallCategory.name(),callLog.getICallCategory()+"");
			values.put(LocalDbConst.CallColumn.vcAssignMobile.name(),callLog.getVcAssignMobile()+"");
			values.put(LocalDbConst.CallColumn.vcReOpenRem.name(),callLog.getVcReOpenRem()+"");
			values.put(LocalDbConst.CallColumn.iCityKey.name(),callLog.getICityKey()+"");
			values.put(LocalDbConst.CallColumn.iSiteKey.name(),callLog.getISiteKey()+"");
			values.put(LocalDbConst.CallColumn.iBuildingKey.name(),callLog.getIBuildingKey()+"");
			values.put(LocalDbConst.CallColumn.iFloorKey.name(),callLog.getIFloorKey()+"");
			values.put(LocalDbConst.CallColumn.iWingKey.name(),callLog.getIWingKey()+"");
			values.put(LocalDbConst.CallColumn.iFlatKey.name(),callLog.getIFlatKey()+"");
			values.put(LocalDbConst.CallColumn.iRoomKey.name(),callLog.getIRoomKey()+"");
			values.put(LocalDbConst.CallColumn.vcSiteName.name(),callLog.getVcSiteName()+"");
			values.put(LocalDbConst.CallColumn.vcBuildingName.name(),callLog.getVcBuildingName()+"");
			values.put(LocalDbConst.CallColumn.vcFloorName.name(),callLog.getVcFloorName()+"");
			values.put(LocalDbConst.CallColumn.vcWingName.name(),callLog.getVcWingName()+"");
			values.put(LocalDbConst.CallColumn.vcFlatName.name(),callLog.getVcFlatName()+"");
			values.put(LocalDbConst.CallColumn.vcRoomName.name(),callLog.getVcRoomName()+"");
			values.put(LocalDbConst.CallColumn.vcImagePath.name(),callLog.getVcImagePath()+"");
			values.put(LocalDbConst.CallColumn.is_synced_to_server.name(),isSynced);
			rowsAffected = db.update("sfm_call_log_master", values,	LocalDbConst.CallColumn.iKey.name() + " = ?", new String[] { callLog.getIKey() + "" });
			Log.e("SFMLocalDBStorage updateCallLog",
					"............................... One Call updated to the DB .........................");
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

	@SuppressLint("LongLogTag")
	public boolean updateCallStatus(Context context, String oldKey, String iKey, String vcCallNo, String dtExpDttm, String vcAssignEmpName, String vcAssignMobile, String iStatus, String vcServiceName) {
		String[] callStatus =	context.getResources().getStringArray(R.array.callStatus);
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		try {
			ContentValues values = new ContentValues();
			values.put(LocalDbConst.CallColumn.iKey.name(), iKey + "");
			values.put(LocalDbConst.CallColumn.vcCallNo.name(), vcCallNo + "");
			values.put(LocalDbConst.CallColumn.iStatus.name(), iStatus+"");
			values.put(LocalDbConst.CallColumn.dtExpDttm.name(), dtExpDttm + "");
			values.put(LocalDbConst.CallColumn.vcAssignEmpName.name(), vcAssignEmpName + "");
			values.put(LocalDbConst.CallColumn.vcAssignMobile.name(), vcAssignMobile + "");
			values.put(LocalDbConst.CallColumn.vcServiceName.name(),vcServiceName+"");
			// The status text comes from the callStatus resource array at position iStatus + 1, so
			// iStatus "3" gives element 4. iStatus must parse as an int, and Integer.parseInt
			// throws NumberFormatException on other text; this catch block only handles
			// SQLException.
			values.put(LocalDbConst.CallColumn.vcStatusFlg.name(),callStatus[Integer.parseInt(iStatus)+1]+"");
			values.put(LocalDbConst.CallColumn.is_synced_to_server.name(),1+"");
			// The row is matched by oldKey while iKey itself is overwritten, which lets a row with
			// a local key take on a new key. The method returns true even when no row matched.
			rowsAffected = db.update("sfm_call_log_master", values, LocalDbConst.CallColumn.iKey.name()+" = ?", new String[] { oldKey });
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





	@SuppressLint("LongLogTag")
	public boolean markCallLogSynced(Context context, String	LogId,String TableName) {
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		try {
			ContentValues values = new ContentValues();
			values.put(LocalDbConst.CallColumn.is_synced_to_server.name(), 1+"");
			rowsAffected = db.update("sfm_call_log_master", values, LocalDbConst.CallColumn.iKey.name()+" = ?", new String[] { LogId });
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

	@SuppressLint("LongLogTag")
	public boolean updateCallImagePath(Context context, int iCallNo, String vcImagePath) {
		context.getResources().getStringArray(R.array.callStatus);
		int rowsAffected = 0;
		boolean successfullyInserted = false;
		SQLiteDatabase db = context.openOrCreateDatabase(
				"amps.db", 0, null);
		try {
			ContentValues values = new ContentValues();
			values.put(LocalDbConst.CallColumn.vcImagePath.name(), vcImagePath + "");
			rowsAffected = db.update("sfm_call_log_master", values, LocalDbConst.CallColumn.iKey.name()+" = "+iCallNo,null);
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
