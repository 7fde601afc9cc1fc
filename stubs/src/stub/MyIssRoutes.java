package stub;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** My ISS endpoints: personal info, payslips, leave, downloads of the stub backend. */
public class MyIssRoutes {

    static void register(StubServer s) {
        Store store = s.store;

        // API/Employee/GetPersonalInfo?iEmpKey&code: [that employee's profile], or []
        s.route("/API/Employee/GetPersonalInfo", r -> Store.array(store.where("issProfiles", "iEmpKey", r.param("iEmpKey"))));

        // api/Employee/GetPayslipList?iEmpKey&iYear&code: one summary a month of that year
        s.route("/api/Employee/GetPayslipList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : store.where("issPayslips", "iEmpKey", r.param("iEmpKey"))) {
                if (p.getInt("iYear") == r.intParam("iYear")) {
                    out.put(new JSONObject(p.toString()).put("vcMonthYear", String.format("%02d/%d", p.getInt("iMonth"), p.getInt("iYear"))));
                }
            }
            return out;
        });

        // api/Employee/GetPayslipDetails?iEmpKey&iYear&iMonth&code: that month's salary lines
        s.route("/api/Employee/GetPayslipDetails", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject line : store.where("issPayslipLines", "iEmpKey", r.param("iEmpKey"))) {
                if (line.getInt("iYear") == r.intParam("iYear") && line.getInt("iMonth") == r.intParam("iMonth")) {
                    out.put(new JSONObject().put("iEmpKey", line.get("iEmpKey")).put("vcSalHeadSubName", line.get("vcSalHeadSubName"))
                            .put("iSalHeadSubAmt", line.get("iSalHeadSubAmt")).put("vcSalHeadName", line.get("vcSalHeadName")));
                }
            }
            return out;
        });

        // api/LeaveRequest/GetLeaveType?iCompKey&code: the company's leave types (iKey, vcName)
        s.route("/api/LeaveRequest/GetLeaveType", r -> Store.array(store.where("issLeaveTypes", "iCompKey", r.param("iCompKey"))));

        // api/LeaveRequest/GetLeaveRequest?iEmpKey&code: the employee's own requests
        s.route("/api/LeaveRequest/GetLeaveRequest", r -> Store.array(store.where("issLeaveRequests", "iEmpKey", r.param("iEmpKey"))));

        // api/LeaveRequest/GetLeaveApprovalList?iEmpKey&code: the pending requests it approves
        s.route("/api/LeaveRequest/GetLeaveApprovalList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject leave : store.where("issLeaveRequests", "iApproverKey", r.param("iEmpKey"))) {
                if (leave.getString("vcStatus").equals("Pending")) {
                    out.put(leave);
                }
            }
            return out;
        });

        // POST /api/LeaveRequest/AddNewLeave {iEmpKey, iLeaveKey, dtFromDate, dtToDate, iDays, vcRemark}:
        // stored as Pending with the employee's HOD as approver
        s.route("/api/LeaveRequest/AddNewLeave", r -> {
            JSONObject in = new JSONObject(r.text());
            JSONObject employee = store.find("employees", "iEmpStaffKey", in.optString("iEmpKey"));
            JSONObject type = employee == null ? null : leaveType(store, employee.get("iCompanyKey"), in.optString("iLeaveKey"));
            if (type == null) {
                return status(0, "Unknown employee or leave type");
            }
            int after = 0;
            for (int i = 0; i < store.table("issLeaveRequests").length(); i++) {
                after = Math.max(after, store.table("issLeaveRequests").getJSONObject(i).getInt("iRequestKey"));
            }
            store.add("issLeaveRequests", new JSONObject().put("iRequestKey", store.next("issLeaveRequest", after))
                    .put("iEmpKey", employee.getInt("iEmpStaffKey")).put("iApproverKey", employee.getInt("iHODKey"))
                    .put("iLeaveKey", type.getInt("iKey")).put("vcLeaveType", type.getString("vcName"))
                    .put("dtFromDate", in.getString("dtFromDate")).put("dtToDate", in.getString("dtToDate"))
                    .put("iDays", in.getString("iDays")).put("vcStatus", "Pending")
                    .put("vcApprovalBy", employee.getString("vcHODName")).put("vcRemark", in.optString("vcRemark"))
                    .put("vcRemarks", ""));
            return status(1, "Leave Applied");
        });

        // POST api/LeaveRequest/UpdateStatus {iRequestKey, vcStatus, vcRemarks, iEmpKey}: only the
        // request's approver may set its status
        s.route("/api/LeaveRequest/UpdateStatus", r -> {
            JSONObject in = new JSONObject(r.text());
            JSONObject leave = store.find("issLeaveRequests", "iRequestKey", in.optString("iRequestKey"));
            if (leave == null) {
                return status(0, "No such leave request");
            }
            if (!String.valueOf(leave.get("iApproverKey")).equals(in.optString("iEmpKey"))) {
                return status(0, "Only the approver can change this request");
            }
            leave.put("vcStatus", in.getString("vcStatus")).put("vcRemarks", in.optString("vcRemarks"));
            return status(1, "Status Updated");
        });

        // the download list at the address ISSDownloadDetails calls, and each document at its URL
        s.route("/Demonuts/JsonTest/Tennis/json_parsing.php", r -> {
            JSONArray data = new JSONArray();
            JSONArray docs = store.table("issDownloads");
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                data.put(new JSONObject().put("name", doc.getString("name"))
                        .put("imgURL", "https://" + r.headers.get("Host") + doc.getString("vcPath")));
            }
            return new JSONObject().put("status", "true").put("data", data);
        });
        JSONArray docs = store.table("issDownloads");
        for (int i = 0; i < docs.length(); i++) {
            String path = docs.optJSONObject(i).optString("vcPath");
            s.route(path, r -> {
                JSONObject doc = store.find("issDownloads", "vcPath", path);
                return doc == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                        : new StubServer.Reply(200, "application/pdf", doc.getString("vcContent").getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    private static JSONObject leaveType(Store store, Object company, String key) throws JSONException {
        for (JSONObject type : store.where("issLeaveTypes", "iCompKey", company)) {
            if (String.valueOf(type.get("iKey")).equals(key)) {
                return type;
            }
        }
        return null;
    }

    /** The reply that the app reads as StatusResponse; TnERoutes' bill post uses it too. */
    static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("vcMsg", message);
    }
}
