package app.model;

/**
 * One in/out entry of a day's attendance detail, as the detail service returns it. Each field
 * stands for the JSON key named beside it.
 */
public class AttendanceDetail {
    /**
     * Every field starts as null until its setter runs; the detail adapter passes each one
     * straight to setText.
     */
    private String inDate; // vcInDate
    private String outDate; // vcOutDate
    private String inTime; // vcInTime
    private String outTime; // vcOutTime
    private String inBranch; // vcInBrn
    private String outBranch; // vcOutBrn
    private String inCompany; // vcInComp
    private String outCompany; // vcOutComp
    /**
     * Two JSON keys are listed for each remark; either one fills the same field.
     */
    private String inRemark; // vcRemIn / vcInRem
    private String outRemark; // vcRemOut / vcOutRem

    /**
     * Getters and setters hold values exactly as given, with no parsing or checks of date or time
     * formats.
     */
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

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getInBranch() {
        return inBranch;
    }

    public void setInBranch(String inBranch) {
        this.inBranch = inBranch;
    }

    public String getOutBranch() {
        return outBranch;
    }

    public void setOutBranch(String outBranch) {
        this.outBranch = outBranch;
    }

    public String getInCompany() {
        return inCompany;
    }

    public void setInCompany(String inCompany) {
        this.inCompany = inCompany;
    }

    public String getOutCompany() {
        return outCompany;
    }

    public void setOutCompany(String outCompany) {
        this.outCompany = outCompany;
    }

    public String getInRemark() {
        return inRemark;
    }

    public void setInRemark(String inRemark) {
        this.inRemark = inRemark;
    }

    public String getOutRemark() {
        return outRemark;
    }

    public void setOutRemark(String outRemark) {
        this.outRemark = outRemark;
    }
}
