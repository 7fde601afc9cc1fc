package stub;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sign-in and home endpoints of the stub backend: employee lookup, OTP, menu rights. */
public class CoreRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        Store store = s.store;

        // api/validateEmployee?EmpID&Email&code: the employee by ID, or by e-mail when the ID is empty
        s.route("/api/validateEmployee", r -> {
            String id = r.param("EmpID").trim();
            JSONObject employee = id.isEmpty()
                    ? (r.param("Email").trim().isEmpty() ? null : store.find("employees", "vcEmail", r.param("Email")))
                    : store.find("employees", "vcEmpID", id);
            JSONArray out = new JSONArray();
            if (employee != null) {
                out.put(new JSONObject(employee.toString()));
            }
            return out;
        });

        // api/OTP?MobileNo&iEmpKey&code: a fresh numeric OTP for that employee, kept for the check
        s.route("/api/OTP", r -> {
            JSONObject employee = store.find("employees", "iEmpStaffKey", r.param("iEmpKey"));
            if (employee == null) {
                return new StubServer.Reply(404, "text/plain", new byte[0]);
            }
            int otp = 100000 + RANDOM.nextInt(900000);
            store.add("issuedOtps", new JSONObject().put("iEmpKey", employee.getInt("iEmpStaffKey")).put("OTP", otp));
            return new JSONObject().put("OTP", String.valueOf(otp));
        });

        // api/UserRights/GetUserMenuRights?iUserKey&iAdminKey&code: that user's iSoftKey/iMenuKey rows
        s.route("/api/UserRights/GetUserMenuRights", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject row : store.where("menuRights", "iUserKey", r.param("iUserKey"))) {
                out.put(new JSONObject().put("iSoftKey", row.getInt("iSoftKey")).put("iMenuKey", row.getInt("iMenuKey")));
            }
            return out;
        });
    }

    /** The OTP last issued to the employee with that ID (vcEmpID), or -1. */
    public static int lastOtp(StubServer s, String empId) throws org.json.JSONException {
        JSONObject employee = s.store.find("employees", "vcEmpID", empId);
        java.util.List<JSONObject> issued = employee == null ? java.util.List.of()
                : s.store.where("issuedOtps", "iEmpKey", employee.getInt("iEmpStaffKey"));
        return issued.isEmpty() ? -1 : issued.get(issued.size() - 1).getInt("OTP");
    }
}
