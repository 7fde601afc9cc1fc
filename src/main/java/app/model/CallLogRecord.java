package app.model;

/**
 * One row of the call log (table sfm_call_log_master), as the call screens, the adapters and
 * LocalDbStorage pass it around. Each field stands for the column named beside it.
 */
public class CallLogRecord {
    /**
     * Number fields start at 0 and text fields at the empty string, so a record that was never
     * filled reads 0 and "" rather than null; a 0 key cannot be told from a key that was never
     * set.
     */
    private int key; // iKey
    private int callCategoryKey; // iCallCategorykey
    /**
     * callModeKey comes from iCallMode and callModeName from vcCallMode; the number and the text
     * are set separately, and nothing here keeps them in step.
     */
    private int callModeKey; // iCallMode
    /**
     * The call type is held as text, unlike the numeric keys around it.
     */
    private String callType = ""; // cCallType
    private int responseKey; // iRespoKey
    /**
     * The response and severity times are plain integers beside their keys; this class applies no
     * unit or range to them.
     */
    private int responseTime; // iRespotm
    private int severityKey; // iSevKey
    private int severityTime; // iSevTm
    private int callLocationKey; // iCallLocKey
    private int logByKey; // iLogByKey
    private int empKey; // iEmpKey
    private int branchKey; // iBrnKey
    private int helpDeskKey; // iHelpDeskKey
    private int softType; // iSoftType
    private int feedbackType; // iFeedBackType
    private int compKey; // iCompKey
    private int escalationFlag; // iEscFlg
    private String callModeName = ""; // vcCallMode
    private String callNo = ""; // vcCallNo
    /**
     * Every date and time here (call, finish, expected, escalation, postpone, status) is stored as
     * the string given; this class neither parses nor checks a format.
     */
    private String callDateTime = ""; // dtCallDttm
    private String callCategoryName = ""; // vcCallCatName
    private String callDetail = ""; // vcCallDetail
    private String locationDetails = ""; // vcLocationDetails
    private String statusFlag = ""; // vcStatusFlg
    private String finishDateTime = ""; // dtFinishDtTm
    private String branch = ""; // vcBranch
    private String employeeName = ""; // vcEmployeeName
    /**
     * The four generic fields carry whatever text the caller sets; this class gives them no fixed
     * meaning.
     */
    private String field1 = ""; // vcField1
    private String field2 = ""; // vcField2
    private String field3 = ""; // vcField3
    private String field4 = ""; // vcField4
    private String remarks = ""; // vcRemarks
    private String confirmationDate = ""; // vcConfirmationDate
    private String compName = ""; // vcCompName
    private String expectedDateTime = ""; // dtExpDttm
    private String escalationDateTime = ""; // dtEscDttm
    private String assignEmpName = ""; // vcAssignEmpName
    private String cityName = ""; // vcCityName
    private String postponeDateTime = ""; // dtPostPoneDtTm
    private String whNo = ""; // vcWHNo
    private String serviceName = ""; // vcServiceName
    private String assetName = ""; // vcAssetName
    private String statusDateTime = ""; // vcStatusDateTime
    private String cancelRemarks = ""; // vcCancelRem
    /**
     * status and callCategory are numbers kept apart from statusFlag and callCategoryName; each is
     * set on its own.
     */
    private int status; // iStatus
    private int callCategory; // iCallCategory
    private String assignMobile = ""; // vcAssignMobile
    private String reopenRemarks = ""; // vcReOpenRem
    /**
     * The city, site, building, floor, wing, flat and room keys each pair with a name field below;
     * key and name are set separately, so one can change without the other.
     */
    private int cityKey; // iCityKey
    private int siteKey; // iSiteKey
    private int buildingKey; // iBuildingKey
    private int floorKey; // iFloorKey
    private int wingKey; // iWingKey
    private int flatKey; // iFlatKey
    private int roomKey; // iRoomKey
    private String siteName = ""; // vcSiteName
    private String buildingName = ""; // vcBuildingName
    private String floorName = ""; // vcFloorName
    private String wingName = ""; // vcWingName
    private String flatName = ""; // vcFlatName
    private String roomName = ""; // vcRoomName
    /**
     * Only the path text is kept; nothing here checks that a file exists at it.
     */
    private String imagePath = ""; // vcImagePath
    /**
     * Holds is_synced_to_server; a new record starts at 0 until setSyncedToServer is called.
     */
    private int syncedToServer; // is_synced_to_server

    /**
     * Accessors store and return values as given, with no checks; passing null to a text setter
     * replaces the "" default with null.
     */
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public int getCallCategoryKey() { return callCategoryKey; }
    public void setCallCategoryKey(int callCategoryKey) { this.callCategoryKey = callCategoryKey; }
    public int getCallModeKey() { return callModeKey; }
    public void setCallModeKey(int callModeKey) { this.callModeKey = callModeKey; }
    public String getCallType() { return callType; }
    public void setCallType(String callType) { this.callType = callType; }
    public int getResponseKey() { return responseKey; }
    public void setResponseKey(int responseKey) { this.responseKey = responseKey; }
    public int getResponseTime() { return responseTime; }
    public void setResponseTime(int responseTime) { this.responseTime = responseTime; }
    public int getSeverityKey() { return severityKey; }
    public void setSeverityKey(int severityKey) { this.severityKey = severityKey; }
    public int getSeverityTime() { return severityTime; }
    public void setSeverityTime(int severityTime) { this.severityTime = severityTime; }
    public int getCallLocationKey() { return callLocationKey; }
    public void setCallLocationKey(int callLocationKey) { this.callLocationKey = callLocationKey; }
    public int getLogByKey() { return logByKey; }
    public void setLogByKey(int logByKey) { this.logByKey = logByKey; }
    public int getEmpKey() { return empKey; }
    public void setEmpKey(int empKey) { this.empKey = empKey; }
    public int getBranchKey() { return branchKey; }
    public void setBranchKey(int branchKey) { this.branchKey = branchKey; }
    public int getHelpDeskKey() { return helpDeskKey; }
    public void setHelpDeskKey(int helpDeskKey) { this.helpDeskKey = helpDeskKey; }
    public int getSoftType() { return softType; }
    public void setSoftType(int softType) { this.softType = softType; }
    public int getFeedbackType() { return feedbackType; }
    public void setFeedbackType(int feedbackType) { this.feedbackType = feedbackType; }
    public int getCompKey() { return compKey; }
    public void setCompKey(int compKey) { this.compKey = compKey; }
    public int getEscalationFlag() { return escalationFlag; }
    public void setEscalationFlag(int escalationFlag) { this.escalationFlag = escalationFlag; }
    public String getCallModeName() { return callModeName; }
    public void setCallModeName(String callModeName) { this.callModeName = callModeName; }
    public String getCallNo() { return callNo; }
    public void setCallNo(String callNo) { this.callNo = callNo; }
    public String getCallDateTime() { return callDateTime; }
    public void setCallDateTime(String callDateTime) { this.callDateTime = callDateTime; }
    public String getCallCategoryName() { return callCategoryName; }
    public void setCallCategoryName(String callCategoryName) { this.callCategoryName = callCategoryName; }
    public String getCallDetail() { return callDetail; }
    public void setCallDetail(String callDetail) { this.callDetail = callDetail; }
    public String getLocationDetails() { return locationDetails; }
    public void setLocationDetails(String locationDetails) { this.locationDetails = locationDetails; }
    public String getStatusFlag() { return statusFlag; }
    public void setStatusFlag(String statusFlag) { this.statusFlag = statusFlag; }
    public String getFinishDateTime() { return finishDateTime; }
    public void setFinishDateTime(String finishDateTime) { this.finishDateTime = finishDateTime; }
    public String getBranch() { return branch; }
    public void setBranch(String branch) { this.branch = branch; }
    public String getEmployeeName() { return employeeName; }
    public void setEmployeeName(String employeeName) { this.employeeName = employeeName; }
    public String getField1() { return field1; }
    public void setField1(String field1) { this.field1 = field1; }
    public String getField2() { return field2; }
    public void setField2(String field2) { this.field2 = field2; }
    public String getField3() { return field3; }
    public void setField3(String field3) { this.field3 = field3; }
    public String getField4() { return field4; }
    public void setField4(String field4) { this.field4 = field4; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getConfirmationDate() { return confirmationDate; }
    public void setConfirmationDate(String confirmationDate) { this.confirmationDate = confirmationDate; }
    public String getCompName() { return compName; }
    public void setCompName(String compName) { this.compName = compName; }
    public String getExpectedDateTime() { return expectedDateTime; }
    public void setExpectedDateTime(String expectedDateTime) { this.expectedDateTime = expectedDateTime; }
    public String getEscalationDateTime() { return escalationDateTime; }
    public void setEscalationDateTime(String escalationDateTime) { this.escalationDateTime = escalationDateTime; }
    public String getAssignEmpName() { return assignEmpName; }
    public void setAssignEmpName(String assignEmpName) { this.assignEmpName = assignEmpName; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getPostponeDateTime() { return postponeDateTime; }
    public void setPostponeDateTime(String postponeDateTime) { this.postponeDateTime = postponeDateTime; }
    public String getWhNo() { return whNo; }
    public void setWhNo(String whNo) { this.whNo = whNo; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getAssetName() { return assetName; }
    public void setAssetName(String assetName) { this.assetName = assetName; }
    public String getStatusDateTime() { return statusDateTime; }
    public void setStatusDateTime(String statusDateTime) { this.statusDateTime = statusDateTime; }
    public String getCancelRemarks() { return cancelRemarks; }
    public void setCancelRemarks(String cancelRemarks) { this.cancelRemarks = cancelRemarks; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getCallCategory() { return callCategory; }
    public void setCallCategory(int callCategory) { this.callCategory = callCategory; }
    public String getAssignMobile() { return assignMobile; }
    public void setAssignMobile(String assignMobile) { this.assignMobile = assignMobile; }
    public String getReopenRemarks() { return reopenRemarks; }
    public void setReopenRemarks(String reopenRemarks) { this.reopenRemarks = reopenRemarks; }
    public int getCityKey() { return cityKey; }
    public void setCityKey(int cityKey) { this.cityKey = cityKey; }
    public int getSiteKey() { return siteKey; }
    public void setSiteKey(int siteKey) { this.siteKey = siteKey; }
    public int getBuildingKey() { return buildingKey; }
    public void setBuildingKey(int buildingKey) { this.buildingKey = buildingKey; }
    public int getFloorKey() { return floorKey; }
    public void setFloorKey(int floorKey) { this.floorKey = floorKey; }
    public int getWingKey() { return wingKey; }
    public void setWingKey(int wingKey) { this.wingKey = wingKey; }
    public int getFlatKey() { return flatKey; }
    public void setFlatKey(int flatKey) { this.flatKey = flatKey; }
    public int getRoomKey() { return roomKey; }
    public void setRoomKey(int roomKey) { this.roomKey = roomKey; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
    public String getBuildingName() { return buildingName; }
    public void setBuildingName(String buildingName) { this.buildingName = buildingName; }
    public String getFloorName() { return floorName; }
    public void setFloorName(String floorName) { this.floorName = floorName; }
    public String getWingName() { return wingName; }
    public void setWingName(String wingName) { this.wingName = wingName; }
    public String getFlatName() { return flatName; }
    public void setFlatName(String flatName) { this.flatName = flatName; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public int getSyncedToServer() { return syncedToServer; }
    public void setSyncedToServer(int syncedToServer) { this.syncedToServer = syncedToServer; }
}
