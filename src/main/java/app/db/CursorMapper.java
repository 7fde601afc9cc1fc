/*
 * Converts rows of an Android Cursor into attendance and call-log model objects. Each method first
 * looks up every name's column index once, then walks the rows in a do-while loop. Inside the loop
 * it reads each field by a fixed position in that index array. The name arrays must therefore
 * follow the declaration order of the ColumnNames enums; the trailing sync-flag column is looked
 * up but never read. Neither method moves the cursor to its first row or closes it, so positioning
 * and closing stay with the caller.
 */
package app.db;

import android.database.Cursor;

import app.model.AttendanceRecord;
import app.model.CallLogRecord;

import java.util.ArrayList;

public class CursorMapper {

    /**
     * Returns one AttendanceRecord per row, from the cursor's current position to its end; a null
     * cursor gives an empty list. Every field, keys and coordinates included, is copied as a
     * string.
     */
    public ArrayList<AttendanceRecord> mapSummaries(Cursor cursor, String[] columnNames) {
        ArrayList<AttendanceRecord> records = new ArrayList<AttendanceRecord>();
        if (cursor == null) {
            return records;
        }
        // getColumnIndex returns -1 for a name the cursor lacks, and that value is stored as it
        // comes.
        int[] columnIndexes = new int[columnNames.length];
        for (int i = 0; i < columnIndexes.length; i++) {
            columnIndexes[i] = cursor.getColumnIndex(columnNames[i]);
        }

        // The do-while reads the current row before moveToNext is called, so the cursor must
        // already sit on a valid row. moveToNext returns false after the last row, which ends the
        // loop.
        do {
            AttendanceRecord record = new AttendanceRecord();
            // In the attendance order, position 0 holds iKey and position 2 holds vcDate, which
            // become the record key and the in-date.
            record.setAttKey(cursor.getString(columnIndexes[0]));
            record.setEmpKey(cursor.getString(columnIndexes[1]));
            record.setInDate(cursor.getString(columnIndexes[2]));
            record.setOutDate(cursor.getString(columnIndexes[3]));
            record.setAreaKey(cursor.getString(columnIndexes[4]));
            record.setOutAreaKey(cursor.getString(columnIndexes[5]));
            record.setCityKey(cursor.getString(columnIndexes[6]));
            record.setBranchKey(cursor.getString(columnIndexes[7]));
            record.setOutBranchKey(cursor.getString(columnIndexes[8]));
            record.setLocationName(cursor.getString(columnIndexes[9]));
            record.setOutLocationName(cursor.getString(columnIndexes[10]));
            record.setInTime(cursor.getString(columnIndexes[11]));
            record.setInLatitude(cursor.getString(columnIndexes[12]));
            record.setInLongitude(cursor.getString(columnIndexes[13]));
            record.setOutTime(cursor.getString(columnIndexes[14]));
            record.setOutLatitude(cursor.getString(columnIndexes[15]));
            record.setOutLongitude(cursor.getString(columnIndexes[16]));
            record.setStatus(cursor.getString(columnIndexes[17]));
            // Position 18 is iAttFlg; position 19, is_synced_to_server, is not copied.
            record.setAttendanceFlag(cursor.getString(columnIndexes[18]));
            records.add(record);
        } while (cursor.moveToNext());

        return records;
    }

    /**
     * Walks the calls table the same way. With the 63 names from callColumnNames(), positions 0 to
     * 61 are read and 62 is skipped. A null cursor gives an empty list.
     */
    public ArrayList<CallLogRecord> mapRecords(Cursor cursor, String[] columnNames) {
        ArrayList<CallLogRecord> records = new ArrayList<CallLogRecord>();
        if (cursor == null) {
            return records;
        }
        int[] columnIndexes = new int[columnNames.length];
        for (int i = 0; i < columnIndexes.length; i++) {
            columnIndexes[i] = cursor.getColumnIndex(columnNames[i]);
        }

        do {
            CallLogRecord record = new CallLogRecord();

            // Key, category, mode and other numeric columns are read with getInt, while names,
            // dates and remarks stay strings. A column that moves between these groups needs its
            // getter changed here as well.
            record.setKey(cursor.getInt(columnIndexes[0]));
            record.setCallCategoryKey(cursor.getInt(columnIndexes[1]));
            record.setCallModeKey(cursor.getInt(columnIndexes[2]));
            record.setCallType(cursor.getString(columnIndexes[3]));
            record.setResponseKey(cursor.getInt(columnIndexes[4]));
            record.setResponseTime(cursor.getInt(columnIndexes[5]));
            record.setSeverityKey(cursor.getInt(columnIndexes[6]));
            record.setSeverityTime(cursor.getInt(columnIndexes[7]));
            record.setCallLocationKey(cursor.getInt(columnIndexes[8]));
            record.setLogByKey(cursor.getInt(columnIndexes[9]));
            record.setEmpKey(cursor.getInt(columnIndexes[10]));
            record.setBranchKey(cursor.getInt(columnIndexes[11]));
            record.setHelpDeskKey(cursor.getInt(columnIndexes[12]));
            record.setSoftType(cursor.getInt(columnIndexes[13]));
            record.setFeedbackType(cursor.getInt(columnIndexes[14]));
            record.setCompKey(cursor.getInt(columnIndexes[15]));
            record.setEscalationFlag(cursor.getInt(columnIndexes[16]));
            record.setCallModeName(cursor.getString(columnIndexes[17]));
            record.setCallNo(cursor.getString(columnIndexes[18]));
            record.setCallDateTime(cursor.getString(columnIndexes[19]));
            record.setCallCategoryName(cursor.getString(columnIndexes[20]));
            record.setCallDetail(cursor.getString(columnIndexes[21]));
            record.setLocationDetails(cursor.getString(columnIndexes[22]));
            record.setStatusFlag(cursor.getString(columnIndexes[23]));
            record.setFinishDateTime(cursor.getString(columnIndexes[24]));
            record.setBranch(cursor.getString(columnIndexes[25]));
            record.setEmployeeName(cursor.getString(columnIndexes[26]));
            record.setField1(cursor.getString(columnIndexes[27]));
            record.setField2(cursor.getString(columnIndexes[28]));
            record.setField3(cursor.getString(columnIndexes[29]));
            record.setField4(cursor.getString(columnIndexes[30]));
            record.setRemarks(cursor.getString(columnIndexes[31]));
            record.setConfirmationDate(cursor.getString(columnIndexes[32]));
            record.setCompName(cursor.getString(columnIndexes[33]));
            record.setExpectedDateTime(cursor.getString(columnIndexes[34]));
            record.setEscalationDateTime(cursor.getString(columnIndexes[35]));
            record.setAssignEmpName(cursor.getString(columnIndexes[36]));
            record.setCityName(cursor.getString(columnIndexes[37]));
            record.setPostponeDateTime(cursor.getString(columnIndexes[38]));
            record.setWhNo(cursor.getString(columnIndexes[39]));
            record.setServiceName(cursor.getString(columnIndexes[40]));
            record.setAssetName(cursor.getString(columnIndexes[41]));
            record.setStatusDateTime(cursor.getString(columnIndexes[42]));
            record.setCancelRemarks(cursor.getString(columnIndexes[43]));
            // Positions 44 and 45 are iStatus and iCallCategory, read as ints, unlike the text
            // columns around them.
            record.setStatus(cursor.getInt(columnIndexes[44]));
            record.setCallCategory(cursor.getInt(columnIndexes[45]));
            record.setAssignMobile(cursor.getString(columnIndexes[46]));
            record.setReopenRemarks(cursor.getString(columnIndexes[47]));
            // Positions 48 to 54 are the city, site, building, floor, wing, flat and room keys;
            // positions 55 to 60 hold the matching names.
            record.setCityKey(cursor.getInt(columnIndexes[48]));
            record.setSiteKey(cursor.getInt(columnIndexes[49]));
            record.setBuildingKey(cursor.getInt(columnIndexes[50]));
            record.setFloorKey(cursor.getInt(columnIndexes[51]));
            record.setWingKey(cursor.getInt(columnIndexes[52]));
            record.setFlatKey(cursor.getInt(columnIndexes[53]));
            record.setRoomKey(cursor.getInt(columnIndexes[54]));
            record.setSiteName(cursor.getString(columnIndexes[55]));
            record.setBuildingName(cursor.getString(columnIndexes[56]));
            record.setFloorName(cursor.getString(columnIndexes[57]));
            record.setWingName(cursor.getString(columnIndexes[58]));
            record.setFlatName(cursor.getString(columnIndexes[59]));
            record.setRoomName(cursor.getString(columnIndexes[60]));
            // Position 61, vcImagePath, is the last field read.
            record.setImagePath(cursor.getString(columnIndexes[61]));
            records.add(record);
        } while (cursor.moveToNext());
        return records;
    }
}
