package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One month's payslip summary from GetPayslipList, mapped by Gson; monthYear is "MM/yyyy". The
 * salary head fields are filled by hand from the GetPayslipDetails rows.
 */
public class PayslipData {

    @SerializedName("vcMonthYear")
    private String monthYear;
    /**
     * Amounts and day counts are Strings. Gson keeps a JSON number's text, so 12500.5 arrives as
     * "12500.5", and all fields stay null when their key is absent.
     */
    @SerializedName("iAmount")
    private String amount;
    @SerializedName("iPresent")
    private String daysPresent;
    @SerializedName("iPayDays")
    private String daysPaid;
    @SerializedName("vcUANNo")
    private String uanNo;
    @SerializedName("iTotalEarnings")
    private String totalEarnings;
    @SerializedName("iTotalDeductions")
    private String totalDeductions;
    /**
     * Employee deductions come from a different key (iEmpDeductions) than the total deductions and
     * are kept apart from them.
     */
    @SerializedName("iEmpDeductions")
    private String employeeDeductions;
    @SerializedName("iNetPayment")
    private String netPayment;
    @SerializedName("vcBankName")
    private String bankName;
    /**
     * The account number is held as text, so leading zeros survive.
     */
    @SerializedName("vcAccountNo")
    private String accountNumber;

    /**
     * A summary parsed from GetPayslipList leaves these four fields null unless that reply carries
     * the keys; the setters fill them from detail rows.
     */
    @SerializedName("iEmpKey")
    private String empKey;
    @SerializedName("vcSalHeadSubName")
    private String salHeadSubName;
    @SerializedName("iSalHeadSubAmt")
    private String salHeadSubAmt;
    @SerializedName("vcSalHeadName")
    private String salHeadName;

    public String getMonthYear() {
        return monthYear;
    }

    public String getAmount() {
        return amount;
    }

    public String getDaysPresent() {
        return daysPresent;
    }

    public String getDaysPaid() {
        return daysPaid;
    }

    public String getUanNo() {
        return uanNo;
    }

    public String getTotalEarnings() {
        return totalEarnings;
    }

    public String getTotalDeductions() {
        return totalDeductions;
    }

    public String getEmployeeDeductions() {
        return employeeDeductions;
    }

    public String getNetPayment() {
        return netPayment;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setEmpKey(String empKey) {
        this.empKey = empKey;
    }

    public void setSalHeadSubName(String salHeadSubName) {
        this.salHeadSubName = salHeadSubName;
    }

    public void setSalHeadSubAmt(String salHeadSubAmt) {
        this.salHeadSubAmt = salHeadSubAmt;
    }

    public void setSalHeadName(String salHeadName) {
        this.salHeadName = salHeadName;
    }
}
