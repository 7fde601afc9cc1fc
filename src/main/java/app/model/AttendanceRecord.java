package app.model;

/**
 * One attendance row: a day's mark (table sfm_attendance and the attendance services), a row of
 * the monthly list, or a company branch offered as an attendance location. Each field stands for
 * the column or JSON key named beside it.
 */
public class AttendanceRecord {
    /**
     * Keys, dates, times, coordinates and flags are all held as text exactly as given; nothing
     * here parses, converts or checks them.
     */
    private String attKey; // iKey (iAttKey in the day's records)
    private String empKey; // iEmpKey
    private String inDate; // vcDate / vcInDate
    private String outDate; // vcOutDate
    private String areaKey; // iAreaKey
    private String outAreaKey; // iOutAreaKey
    private String cityKey; // iCityKey
    /**
     * A tap in LocationAdapter copies this value into MarkAttendance.branchKey.
     */
    private String branchKey; // iBrnKey
    private String outBranchKey; // iOutBrnKey
    private String locationName; // vcLocName
    private String outLocationName; // vcOutLocName
    private String inTime; // vcInTime
    /**
     * Latitude and longitude stay strings here, so any numeric use needs a parse by the caller.
     */
    private String inLatitude; // vcInLat
    private String inLongitude; // vcInLon
    private String outTime; // vcOutTime
    private String outLatitude; // vcOutLat
    private String outLongitude; // vcOutLon
    /**
     * status, attendanceFlag and attType are numeric columns held as text; this class gives them
     * no range.
     */
    private String status; // iStatus
    private String attendanceFlag; // iAttFlg
    private String attType; // iAttType of the day's records
    private String attStatus; // vcAttStatus
    private String lateStatus; // vcLateStatus
    /**
     * LocationAdapter filters on this name and joins it with branchName into
     * MarkAttendance.selectedLocation.
     */
    private String compName; // vcCompName
    private String branchName; // vcBranchName
    private String compKey; // iCompKey
    private String compType; // iCompType

    /**
     * Leaves every field null; rows are filled field by field through the setters.
     */
    public AttendanceRecord() {
    }

    /**
     * Sets only the company name; every other field stays null, so LocationAdapter's filter reads
     * its branch name as "null".
     */
    public AttendanceRecord(String compName) {
        this.compName = compName;
    }

    /**
     * Accessors store and return values as given; the monthly list passes the date, time and
     * status getters straight to setText.
     */
    public String getAttKey() {
        return attKey;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public String getEmpKey() {
        return empKey;
    }

    public void setEmpKey(String empKey) {
        this.empKey = empKey;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public String getAreaKey() {
        return areaKey;
    }

    public void setAreaKey(String areaKey) {
        this.areaKey = areaKey;
    }

    public String getOutAreaKey() {
        return outAreaKey;
    }

    public void setOutAreaKey(String outAreaKey) {
        this.outAreaKey = outAreaKey;
    }

    public String getCityKey() {
        return cityKey;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    public String getBranchKey() {
        return branchKey;
    }

    public void setBranchKey(String branchKey) {
        this.branchKey = branchKey;
    }

    public String getOutBranchKey() {
        return outBranchKey;
    }

    public void setOutBranchKey(String outBranchKey) {
        this.outBranchKey = outBranchKey;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getOutLocationName() {
        return outLocationName;
    }

    public void setOutLocationName(String outLocationName) {
        this.outLocationName = outLocationName;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getInLatitude() {
        return inLatitude;
    }

    public void setInLatitude(String inLatitude) {
        this.inLatitude = inLatitude;
    }

    public String getInLongitude() {
        return inLongitude;
    }

    public void setInLongitude(String inLongitude) {
        this.inLongitude = inLongitude;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getOutLatitude() {
        return outLatitude;
    }

    public void setOutLatitude(String outLatitude) {
        this.outLatitude = outLatitude;
    }

    public String getOutLongitude() {
        return outLongitude;
    }

    public void setOutLongitude(String outLongitude) {
        this.outLongitude = outLongitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAttendanceFlag() {
        return attendanceFlag;
    }

    public void setAttendanceFlag(String attendanceFlag) {
        this.attendanceFlag = attendanceFlag;
    }

    public String getAttType() {
        return attType;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public String getLateStatus() {
        return lateStatus;
    }

    public void setLateStatus(String lateStatus) {
        this.lateStatus = lateStatus;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getCompKey() {
        return compKey;
    }

    public void setCompKey(String compKey) {
        this.compKey = compKey;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }
}
