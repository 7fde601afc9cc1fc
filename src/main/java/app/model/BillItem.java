package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the T&E master and bill lists that Retrofit/Gson maps from the server
 * (GetTravalExpList, GetExpenseGroup, GetExpenseHead, GetCurrency). A row fills only the keys
 * its list has; each field stands for the JSON key named in its annotation.
 */
public class BillItem {
    /**
     * Every field starts as the empty string; a key missing from a row keeps that default, while a
     * key sent as JSON null can leave the field null.
     */
    @SerializedName("vcCode")
    private String code = ""; // group, head, bill or currency code (shown and filtered on)
    @SerializedName("vcExpenseHead")
    private String expenseHead = ""; // expense head name
    @SerializedName("iExpGrpKey")
    private String groupCode = ""; // expense group key, sent back as iExpenseGrpKey
    @SerializedName("vcBillDate")
    private String billDate = ""; // bill date (bill rows)
    @SerializedName("vcAmount")
    private String amount = ""; // bill amount (bill rows)

    public String getCode() {
        return code;
    }

    public String getExpenseHead() {
        return expenseHead;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Lists all five fields, empty ones with nothing after the equals sign, e.g. code "G1" alone
     * gives "BillItem{code=G1, expenseHead=, groupCode=, billDate=, amount=}".
     */
    @Override
    public String toString() {
        return "BillItem{code=" + code + ", expenseHead=" + expenseHead + ", groupCode=" + groupCode
                + ", billDate=" + billDate + ", amount=" + amount + "}";
    }
}
