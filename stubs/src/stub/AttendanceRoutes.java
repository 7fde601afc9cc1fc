package stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance endpoints of the stub backend. Each mark is a row of "attendanceMarks" (employee,
 * day dd/MM/yyyy, in time, branch, place, and once closed the out time, branch and place): Mark
 * Present and Check In add one, End of Day and Check Out close one. A day with a closed row is
 * done. The month list, a day's rows and the summary counts are made from these rows, with the
 * branches and clients of "attendanceSites", the leave days of "attendanceLeaves" and Sundays off.
 */
public class AttendanceRoutes {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(StubServer s) {
        Store store = s.store;

        // API/Company/GetCompBranch?iLocType&iCityKey&iEmpKey&code: branches (0) or clients (1) of the city
        s.route("/API/Company/GetCompBranch", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject site : store.where("attendanceSites", "iCompType", r.intParam("iLocType"))) {
                if (site.getInt("iCityKey") == r.intParam("iCityKey")) {
                    out.put(site);
                }
            }
            return out;
        });

        // api/Employee/GetTeamMember?iEmpKey&code: the employees whose head is iEmpKey
        s.route("/api/Employee/GetTeamMember", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject e : store.where("employees", "iHODKey", r.intParam("iEmpKey"))) {
                out.put(new JSONObject().put("vcEmployeeName", e.getString("vcDisplayName"))
                        .put("iEmpKey", e.getInt("iEmpStaffKey")).put("vcEmpID", e.getString("vcEmpID")));
            }
            return out;
        });

        // api/EmployeeAttendance/GetEmpAttDay?iEmpKey&vcDate&code: the open rows of the day in the order
        // marked (iStatus 0), or once the day is done its first row alone with iStatus 1
        s.route("/api/EmployeeAttendance/GetEmpAttDay", r -> {
            List<JSONObject> rows = day(store, r.param("iEmpKey"), r.param("vcDate"));
            JSONArray out = new JSONArray();
            boolean done = rows.stream().anyMatch(m -> m.has("vcOutTime"));
            for (JSONObject m : done ? rows.subList(0, 1) : rows) {
                out.put(new JSONObject().put("iAttKey", m.getInt("iAttKey")).put("iStatus", done ? 1 : 0)
                        .put("iAttType", m.optInt("iAttFlg")));
            }
            return out;
        });

        // api/EmployeeAttendance/MarkPresent: [{iKey, InsUpdt, iEmpKey, vcDate, vcTime, iBrnKey, vcLocName, ...}]
        // InsUpdt 0 adds a row (present, or a check-in with iAttFlg 1); 1 closes the row iKey
        s.route("/api/EmployeeAttendance/MarkPresent", r -> {
            JSONObject in = new JSONArray(r.text()).getJSONObject(0);
            JSONObject employee = store.find("employees", "iEmpStaffKey", in.optString("iEmpKey"));
            String branch = in.optString("iBrnKey", employee == null ? "0" : employee.optString("iBranchKey"));
            String msg;
            JSONObject row;
            if (in.optInt("InsUpdt") == 0) {
                row = store.add("attendanceMarks", new JSONObject().put("iAttKey", store.next("attendanceKey", 5000))
                        .put("iEmpKey", in.optInt("iEmpKey")).put("vcDate", in.optString("vcDate"))
                        .put("vcTime", in.optString("vcTime")).put("iBrnKey", Integer.parseInt(branch))
                        .put("iCityKey", in.optString("iCityKey")).put("iAttFlg", in.optInt("iAttFlg"))
                        .put("iStatus", in.optString("iStatus")).put("vcLocName", in.optString("vcLocName"))
                        .put("vcLatCoordinate", in.optString("vcLatCoordinate"))
                        .put("vcLonCoordinate", in.optString("vcLonCoordinate")));
                msg = in.optInt("iAttFlg") == 1 ? "Checked in" : "Attendance marked";
            } else {
                row = store.find("attendanceMarks", "iAttKey", in.optString("iKey"));
                if (row == null || row.getInt("iEmpKey") != in.optInt("iEmpKey")) {
                    return result(0, "No such attendance", 0);
                }
                row.put("vcOutDate", in.optString("vcDate")).put("vcOutTime", in.optString("vcTime"))
                        .put("iOutBrnKey", Integer.parseInt(branch)).put("iStatus", in.optString("iStatus"))
                        .put("vcOutLocName", in.optString("vcLocName"))
                        .put("vcOutLatCoordinate", in.optString("vcLatCoordinate"))
                        .put("vcOutLonCoordinate", in.optString("vcLonCoordinate"));
                msg = "2".equals(in.optString("iStatus")) ? "Checked out" : "Day ended";
            }
            return result(1, msg, row.getInt("iAttKey"));
        });

        // api/EmployeeAttendance/GetEmpAttendanceList?code&iEmpKey&vcDate: one row per marked day of
        // the month of vcDate
        s.route("/api/EmployeeAttendance/GetEmpAttendanceList", r -> {
            YearMonth month = YearMonth.from(LocalDate.parse(r.param("vcDate"), DAY));
            JSONArray out = new JSONArray();
            for (List<JSONObject> rows : days(store, r.param("iEmpKey"), month).values()) {
                JSONObject first = rows.get(0);
                String outTime = outTime(rows);
                out.put(new JSONObject().put("vcInDate", first.getString("vcDate"))
                        .put("vcOutDate", outTime.isEmpty() ? "" : first.getString("vcDate"))
                        .put("vcInTime", first.getString("vcTime")).put("vcOutTime", outTime)
                        .put("vcAttStatus", halfDay(rows) ? "Half Day" : "Present")
                        .put("vcLateStatus", first.getString("vcTime").compareTo("09:30") > 0 ? "Late" : "On Time"));
            }
            return out;
        });

        // api/EmployeeAttendance/GetEmpAttendanceListDetail?code&iEmpKey&vcDate: every row of that day
        s.route("/api/EmployeeAttendance/GetEmpAttendanceListDetail", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : day(store, r.param("iEmpKey"), r.param("vcDate"))) {
                JSONObject in = store.find("attendanceSites", "iBrnKey", m.get("iBrnKey"));
                JSONObject to = m.has("iOutBrnKey") ? store.find("attendanceSites", "iBrnKey", m.get("iOutBrnKey")) : null;
                out.put(new JSONObject().put("vcInDate", m.getString("vcDate")).put("vcOutDate", m.optString("vcOutDate", m.has("vcOutTime") ? m.getString("vcDate") : ""))
                        .put("vcInTime", m.getString("vcTime")).put("vcOutTime", m.optString("vcOutTime"))
                        .put("vcInBrn", in == null ? "Other" : in.getString("vcBranchName"))
                        .put("vcInComp", in == null ? "" : in.getString("vcCompName"))
                        .put("vcOutBrn", to == null ? (m.has("vcOutTime") ? "Other" : "") : to.getString("vcBranchName"))
                        .put("vcOutComp", to == null ? "" : to.getString("vcCompName"))
                        .put("vcRemIn", m.optString("vcLocName")).put("vcRemOut", m.optString("vcOutLocName"))
                        .put("vcInRem", m.optString("vcLocName")).put("vcOutRem", m.optString("vcOutLocName")));
            }
            return out;
        });

        // api/EmployeeAttendance/GetEmpAttendanceDetail?iEmpKey&vcMonth=MM/yyyy&code: the month's
        // counts; a day under four hours is a half day, Sundays are off, unmarked days up to today absent
        s.route("/api/EmployeeAttendance/GetEmpAttendanceDetail", r -> {
            if (store.find("employees", "iEmpStaffKey", r.param("iEmpKey")) == null) {
                return new JSONArray();
            }
            YearMonth month = YearMonth.parse(r.param("vcMonth"), DateTimeFormatter.ofPattern("MM/yyyy"));
            TreeMap<LocalDate, List<JSONObject>> days = days(store, r.param("iEmpKey"), month);
            int present = 0, half = 0, leave = 0, holiday = 0, absent = 0;
            for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()) && d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
                boolean onLeave = !store.where("attendanceLeaves", "vcDate", d.format(DAY)).stream()
                        .filter(l -> l.optInt("iEmpKey") == r.intParam("iEmpKey")).toList().isEmpty();
                if (days.containsKey(d)) {
                    if (halfDay(days.get(d))) {
                        half++;
                    } else {
                        present++;
                    }
                } else if (onLeave) {
                    leave++;
                } else if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                    holiday++;
                } else {
                    absent++;
                }
            }
            return new JSONArray().put(new JSONObject().put("iPresent", present).put("iLeave", leave)
                    .put("iHalfDay", half).put("iAbsent", absent).put("iHoliday", holiday).put("iArrears", 0));
        });
    }

    private static JSONObject result(int ok, String msg, int key) throws JSONException {
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("IsSuccess", ok)
                .put("vcMsg", msg).put("iKey", key)));
    }

    /** The employee's rows of one day, in the order marked. */
    private static List<JSONObject> day(Store store, String empKey, String date) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : store.where("attendanceMarks", "vcDate", date)) {
            if (String.valueOf(m.opt("iEmpKey")).equals(empKey.trim())) {
                rows.add(m);
            }
        }
        return rows;
    }

    /** The employee's rows of a month by day. */
    private static TreeMap<LocalDate, List<JSONObject>> days(Store store, String empKey, YearMonth month) {
        TreeMap<LocalDate, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject m : store.where("attendanceMarks", "iEmpKey", empKey)) {
            LocalDate d = LocalDate.parse(m.optString("vcDate"), DAY);
            if (YearMonth.from(d).equals(month)) {
                days.computeIfAbsent(d, x -> new ArrayList<>()).add(m);
            }
        }
        return days;
    }

    /** The day's last out time, or "" while it is open. */
    private static String outTime(List<JSONObject> rows) {
        String last = "";
        for (JSONObject m : rows) {
            if (m.optString("vcOutTime").compareTo(last) > 0) {
                last = m.optString("vcOutTime");
            }
        }
        return last;
    }

    /** Closed less than four hours after the first mark. */
    private static boolean halfDay(List<JSONObject> rows) {
        String out = outTime(rows);
        if (out.isEmpty()) {
            return false;
        }
        String in = rows.get(0).optString("vcTime");
        return minutes(out) - minutes(in) < 240;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }
}
