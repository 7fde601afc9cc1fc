/*
 * Lists the columns of a calls table and an attendance table as enum constants, and turns each
 * enum into an array of its constant names. values() returns constants in declaration order, so a
 * name's array position equals its ordinal. CursorMapper reads columns by these positions, so
 * inserting or reordering a constant shifts every later field. The sync flag is the last constant
 * in both enums.
 */
package app.db;

public class ColumnNames {
    /**
     *
     * Calls Table
     */
    public enum CallColumn {iKey, iCallCategorykey, iCallMode, cCallType, iRespoKey, iRespotm, iSevKey, iSevTm, iCallLocKey, iLogByKey, iEmpKey, iBrnKey,
        iHelpDeskKey, iSoftType, iFeedBackType, iCompKey, iEscFlg, vcCallMode, vcCallNo, dtCallDttm, vcCallCatName, vcCallDetail, vcLocationDetails, vcStatusFlg,
        dtFinishDtTm, vcBranch, vcEmployeeName, vcField1, vcField2, vcField3, vcField4, vcRemarks, vcConfirmationDate, vcCompName, dtExpDttm, dtEscDttm, vcAssignEmpName,
        vcCityName, dtPostPoneDtTm, vcWHNo, vcServiceName, vcAssetName, vcStatusDateTime, vcCancelRem, iStatus, iCallCategory, vcAssignMobile, vcReOpenRem, iCityKey,
        iSiteKey, iBuildingKey, iFloorKey, iWingKey,  iFlatKey,  iRoomKey, vcSiteName, vcBuildingName, vcFloorName, vcWingName, vcFlatName, vcRoomName, vcImagePath, is_synced_to_server };

    public static String[] callColumnNames() {
        String[] columnNames = new String[CallColumn.values().length];
        int index = 0;
        // Example: iKey lands at index 0, and is_synced_to_server, the 63rd constant, lands at
        // index 62.
        for (CallColumn column : CallColumn.values()) columnNames[index++] = column.name();
        return columnNames;
    }

    /**
     *
     * Attendance Table
     */
    public enum AttendanceColumn {iKey, iEmpKey, vcDate, vcOutDate, iAreaKey, iOutAreaKey, iCityKey, iBrnKey, iOutBrnKey, vcLocName, vcOutLocName, vcInTime, vcInLat, vcInLon, vcOutTime,
        vcOutLat, vcOutLon, iStatus, iAttFlg, is_synced_to_server };

    public static String[] attendanceColumnNames() {
        String[] columnNames = new String[AttendanceColumn.values().length];
        int index = 0;
        for (AttendanceColumn column : AttendanceColumn.values()) columnNames[index++] = column.name();
        return columnNames;
    }

}
