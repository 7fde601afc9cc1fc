package app.model;

/**
 * One travel entry of the T&E log (an element of the GetTravelDetail array), filled by
 * TnE.CallLogFragment and shown by TravelExpenseAdapter, AddBilllList and AddBill. Each field
 * stands for the JSON key named beside it.
 */
public class ExpenseItem {
    /**
     * Every field is held as text and starts as "", including keys, day counts and amounts, so a
     * getter returns "" rather than null when its setter was never called. Parse a value before
     * doing arithmetic with it.
     */
    private String empKey = ""; // iEmpKey
    private String travelKey = ""; // iTravelKey
    private String travelCode = ""; // vcTravelCode
    /**
     * The name follows the vcTECode key as it stands.
     */
    private String vcTeCode = ""; // vcTECode
    private String tripPurpose = ""; // vcTripPurpose
    private String remarks = ""; // vcRemarks
    /**
     * The key is spelled vcPreiodFrm, unlike its partner vcPeriodTo; keep that spelling wherever
     * the reply is read.
     */
    private String fromDate = ""; // vcPreiodFrm
    private String toDate = ""; // vcPeriodTo
    private String bookingDate = ""; // vcBookingDate
    /**
     * The day count is text, such as "3", not an int; an empty string means it was never set.
     */
    private String days = ""; // iDays
    /**
     * This is filled from vcTravelFinishDate. It is a different field from tripFinishDate
     * (vcTripFinishDate), and setting one never changes the other.
     */
    private String travelFinishDate = ""; // vcTravelFinishDate
    /**
     * Money values here and in netAmount are strings, so their formatting is kept exactly as
     * given.
     */
    private String advanceAmount = ""; // vcAdvAmt
    private String tripApproveStatus = ""; // vcTripApprovStatus
    private String tripApproverName = ""; // vcTripApproverName
    /**
     * The trip approval (status, approver, date) and the expense approval (the expApprove fields)
     * are two separate stages with separate fields.
     */
    private String tripApproveRejectDate = ""; // vcTripARDate
    private String expApproveStatus = ""; // vcExpApproveStatus
    private String expApproverName = ""; // vcExpApproverName
    private String expApproveRejectDate = ""; // vcExpARDate
    private String expStatus = ""; // vcExpStatus
    private String tripFinishDate = ""; // vcTripFinishDate
    private String netAmount = ""; // vcNetAmount
    private String expApproveRemarks = ""; // vcExpAppRem
    private String expGroupKey = ""; // iExpGrpKey
    private String expGroupName = ""; // vcExpGrpName
    private String expMonth = ""; // vcExpMonth
    private String financialYear = ""; // vcFYear
    private String previousStatus = ""; // vcPreviousStatus
    private String approvalLevel = ""; // iAppLevel
    /**
     * Debit company and cost-centre names are stored apart from their keys (debitCompanyKey,
     * debitCcKey); setting a name does not update its key.
     */
    private String debitCompany = ""; // vcDebitComp
    private String debitCc = ""; // vcDebitCC
    private String debitCompanyKey = ""; // iDebitCompKey
    private String debitCcKey = ""; // iDebitCCKey

    public void setEmpKey(String empKey) {
        this.empKey = empKey;
    }

    public String getTravelKey() {
        return travelKey;
    }

    public void setTravelKey(String travelKey) {
        this.travelKey = travelKey;
    }

    public void setTravelCode(String travelCode) {
        this.travelCode = travelCode;
    }

    public String getVcTeCode() {
        return vcTeCode;
    }

    public void setVcTeCode(String vcTeCode) {
        this.vcTeCode = vcTeCode;
    }

    public String getTripPurpose() {
        return tripPurpose;
    }

    public void setTripPurpose(String tripPurpose) {
        this.tripPurpose = tripPurpose;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTravelFinishDate() {
        return travelFinishDate;
    }

    public void setTravelFinishDate(String travelFinishDate) {
        this.travelFinishDate = travelFinishDate;
    }

    public void setAdvanceAmount(String advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    public void setTripApproveStatus(String tripApproveStatus) {
        this.tripApproveStatus = tripApproveStatus;
    }

    public void setTripApproverName(String tripApproverName) {
        this.tripApproverName = tripApproverName;
    }

    public void setTripApproveRejectDate(String tripApproveRejectDate) {
        this.tripApproveRejectDate = tripApproveRejectDate;
    }

    public void setExpApproveStatus(String expApproveStatus) {
        this.expApproveStatus = expApproveStatus;
    }

    public void setExpApproverName(String expApproverName) {
        this.expApproverName = expApproverName;
    }

    public void setExpApproveRejectDate(String expApproveRejectDate) {
        this.expApproveRejectDate = expApproveRejectDate;
    }

    public String getExpStatus() {
        return expStatus;
    }

    public void setExpStatus(String expStatus) {
        this.expStatus = expStatus;
    }

    public void setTripFinishDate(String tripFinishDate) {
        this.tripFinishDate = tripFinishDate;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setExpApproveRemarks(String expApproveRemarks) {
        this.expApproveRemarks = expApproveRemarks;
    }

    public void setExpGroupKey(String expGroupKey) {
        this.expGroupKey = expGroupKey;
    }

    public String getExpGroupName() {
        return expGroupName;
    }

    public void setExpGroupName(String expGroupName) {
        this.expGroupName = expGroupName;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setFinancialYear(String financialYear) {
        this.financialYear = financialYear;
    }

    public void setPreviousStatus(String previousStatus) {
        this.previousStatus = previousStatus;
    }

    public void setApprovalLevel(String approvalLevel) {
        this.approvalLevel = approvalLevel;
    }

    public String getDebitCompany() {
        return debitCompany;
    }

    public void setDebitCompany(String debitCompany) {
        this.debitCompany = debitCompany;
    }

    public String getDebitCc() {
        return debitCc;
    }

    public void setDebitCc(String debitCc) {
        this.debitCc = debitCc;
    }

    public void setDebitCompanyKey(String debitCompanyKey) {
        this.debitCompanyKey = debitCompanyKey;
    }

    public void setDebitCcKey(String debitCcKey) {
        this.debitCcKey = debitCcKey;
    }
}
