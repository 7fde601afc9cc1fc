package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the leave service replies, mapped by Gson. GetLeaveType fills key and name (a
 * leave type); GetLeaveRequest and GetLeaveApprovalList fill the other fields (a leave request,
 * whose leaveKey is the key of its leave type). Dates are "dd/MM/yyyy" text.
 */
public class LeaveItem {

    /**
     * No field has an initializer, so any field whose key is absent from a reply stays null. A
     * leave type therefore has null request fields, and a leave request has a null key and name.
     */
    @SerializedName("iKey")
    private String key;
    @SerializedName("vcName")
    private String name;

    @SerializedName("iRequestKey")
    private String requestKey;
    @SerializedName("iLeaveKey")
    private String leaveKey;
    @SerializedName("vcLeaveType")
    private String leaveType;
    @SerializedName("dtFromDate")
    private String fromDate;
    @SerializedName("dtToDate")
    private String toDate;
    /**
     * This is a String even though the value is numeric. Gson keeps the text of a JSON number
     * here, so 2 becomes "2" and 2.5 becomes "2.5".
     */
    @SerializedName("iDays")
    private String days;
    @SerializedName("vcStatus")
    private String status;
    @SerializedName("vcApprovalBy")
    private String approvalBy;
    // The applicant's reason, and the approver's remarks given with the status.
    @SerializedName("vcRemark")
    private String remark;
    /**
     * The two remark fields differ by one letter. Mixing up getRemark and getRemarks swaps the
     * applicant's text with the approver's.
     */
    @SerializedName("vcRemarks")
    private String remarks;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public String getLeaveKey() {
        return leaveKey;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getDays() {
        return days;
    }

    public String getStatus() {
        return status;
    }

    public String getApprovalBy() {
        return approvalBy;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarks() {
        return remarks;
    }
}
