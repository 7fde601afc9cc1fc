package stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Travel and expense endpoints of the stub backend: an employee's travel entries (table
 * travelEntries), the bills of a travel entry (travelBills, which AddTravalExpBill appends to),
 * expense groups (expenseGroups) and the heads of a group (expenseHeads). A key sent as 0 or empty
 * means "any".
 */
public class TnERoutes {

    static void register(StubServer s) {
        Store store = s.store;

        // GetTravelDetail?iEmpKey&iSoftKey&code: that employee's travel entries, every key the
        // call log parses (with the app's spellings vcPreiodFrm and vcTripApprovStatus)
        s.route("/api/CompanyExpense/GetTravelDetail", r ->
                select(store, "travelEntries", r, "iEmpKey", "iSoftKey"));

        // GetTravalExpList?iTravelKey&iSoftKey&code: the bills of one travel entry
        s.route("/api/CompanyExpense/GetTravalExpList", r ->
                select(store, "travelBills", r, "iTravelKey", "iSoftKey"));

        // POST AddTravalExpBill {iTravelKey, iExpGrpKey, vcExpHeadCode, vcExpenseHead, vcBillDate,
        // vcAmount}: appended to that entry's bills, numbered after the entry's TE code
        s.route("/api/CompanyExpense/AddTravalExpBill", r -> {
            JSONObject in = new JSONObject(r.text());
            JSONObject entry = store.find("travelEntries", "iTravelKey", in.optString("iTravelKey"));
            if (entry == null) {
                return MyIssRoutes.status(0, "Unknown travel entry");
            }
            int after = 0;
            for (int i = 0; i < store.table("travelBills").length(); i++) {
                after = Math.max(after, store.table("travelBills").getJSONObject(i).getInt("iBillKey"));
            }
            String te = entry.getString("vcTECode");
            int count = store.where("travelBills", "iTravelKey", entry.getInt("iTravelKey")).size();
            store.add("travelBills", new JSONObject().put("iTravelKey", entry.getInt("iTravelKey"))
                    .put("iBillKey", store.next("travelBill", after))
                    .put("vcCode", "BL-" + te.substring(te.lastIndexOf('/') + 1) + "-" + (count + 1))
                    .put("vcExpenseHead", in.optString("vcExpenseHead")).put("vcExpHeadCode", in.optString("vcExpHeadCode"))
                    .put("iExpGrpKey", in.optInt("iExpGrpKey")).put("vcBillDate", in.optString("vcBillDate"))
                    .put("vcAmount", in.optString("vcAmount")));
            return MyIssRoutes.status(1, "Bill Added");
        });

        // GetExpenseGroup?iExpType&iSoftKey&code: the expense groups of that type
        s.route("/api/CompanyExpense/GetExpenseGroup", r ->
                select(store, "expenseGroups", r, "iExpType", "iSoftKey"));

        // GetExpenseHead?iExpenseGrpKey&iExpenseCatKey&iSoftKey&iCityKey&code: the heads of a group
        s.route("/api/CompanyExpense/GetExpenseHead", r ->
                select(store, "expenseHeads", r, "iExpenseGrpKey", "iExpenseCatKey", "iSoftKey", "iCityKey"));
    }

    /**
     * The table's rows that match every named key the request sends (0 or empty: any); a row
     * without that field is not restricted by it.
     */
    private static JSONArray select(Store store, String table, StubServer.Request r, String... keys) {
        JSONArray all = store.table(table);
        List<JSONObject> rows = new ArrayList<>();
        next:
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            for (String key : keys) {
                String sent = r.param(key).trim();
                if (!sent.isEmpty() && !sent.equals("0") && row.has(key) && !sent.equals(row.optString(key))) {
                    continue next;
                }
            }
            rows.add(row);
        }
        return Store.array(rows);
    }
}
