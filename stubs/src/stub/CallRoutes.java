package stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpdesk and incident call endpoints (also the sync paths the T&E call log posts) of the stub
 * backend. Calls are stored per employee in the table "calls" with their own fields only (keys,
 * status, remarks, image path); every reply fills in the names from the categories, the location
 * tree, the employees and the helpdesk staff. iStatus is the index of the app's R.array.callStatus
 * minus one (table "callStatuses").
 */
public class CallRoutes {

    /** The host the uploaded images are served from (any host of stubs/hosts would do). */
    static final String IMAGE_URL = "https://mobile.helpdesk.example/api/CallImage?iImageKey=";

    private static final String DATE = "dd/MM/yyyy HH:mm";

    static void register(StubServer s) {
        Store store = s.store;

        // api/MycallLog?iEmpKey&iSoftKey&code: the employee's calls, every field the app parses
        s.route("/api/MycallLog", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject call : store.where("calls", "iEmpKey", r.intParam("iEmpKey"))) {
                if ((r.param("iSoftKey").isEmpty() || call.optInt("iSoftType", 1) == r.intParam("iSoftKey"))
                        && sameClient(call, r.param("code"))) {
                    out.put(full(store, call));
                }
            }
            return out;
        });

        // api/HelpDesk/AddNewCalls: one new call per element; echoes iDumKey with the new key and number
        s.route("/api/HelpDesk/AddNewCalls", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject in : rows(r)) {
                data.put(created(store, addCall(store, in), in));
            }
            return new JSONObject().put("Status", 1).put("data", data);
        });

        // api/HelpDeskUpdate/UpdateAllCalls: updates each call by iKey (a row with only iDumKey is created)
        s.route("/api/HelpDeskUpdate/UpdateAllCalls", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject in : rows(r)) {
                int key = number(in, "iKey");
                JSONObject call = key > 0 ? store.find("calls", "iKey", key) : null;
                if (call != null) {
                    setIfGiven(call, "vcCallDetails", in.optString("vcCallDetails"));
                    setIfGiven(call, "dtCallDttm", in.optString("dtCallDttm"));
                    setIfGiven(call, "vcImagePath", in.optString("vcImagePath"));
                    if (number(in, "iCallCategorykey") > 0) {
                        call.put("iCallCategorykey", number(in, "iCallCategorykey"));
                    }
                    if (number(in, "iFlatKey") > 0 || number(in, "iSiteKey") > 0) {
                        placeAt(call, in);
                    }
                    int status = number(in, "iStatus");
                    if (in.optString("iStatus").trim().matches("\\d+") && store.find("callStatuses", "iStatus", status) != null) {
                        call.put("iStatus", status);
                    }
                    data.put(new JSONObject().put("IsSuccess", 1).put("iKey", key));
                } else if (key <= 0 && number(in, "iDumKey") < 0) {
                    data.put(created(store, addCall(store, in), in));
                } else {
                    data.put(new JSONObject().put("IsSuccess", 0).put("iKey", in.optString("iKey")));
                }
            }
            return new JSONObject().put("Status", 1).put("data", data);
        });

        // api/HelpDeskStatus/UpdateCallStatus: new status of a call with its remark (vcRemarks or vcCancelRem)
        // and the postponed date when one is sent
        s.route("/api/HelpDeskStatus/UpdateCallStatus", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject in : rows(r)) {
                int key = number(in, "iKey");
                JSONObject call = store.find("calls", "iKey", key);
                int status = number(in, "iStatus");
                if (call == null || store.find("callStatuses", "iStatus", status) == null) {
                    data.put(new JSONObject().put("IsSuccess", 0).put("iKey", key));
                    continue;
                }
                String remark = in.optString("vcRemarks", in.optString("vcCancelRem", ""));
                call.put("iStatus", status);
                call.put("vcStatusDateTime", in.optString("vcStatusDateTime", now()));
                call.put("Remarks", remark);
                setIfGiven(call, "dtPostPoneDtTm", in.optString("dtPostPoneDtTm"));
                if (status == 11) {
                    call.put("vcCancelRem", remark);
                } else if (status == 7) {
                    call.put("vcReOpenRem", remark);
                }
                if (in.has("iFeedBackType")) {
                    call.put("iFeedBackType", number(in, "iFeedBackType"));
                }
                data.put(new JSONObject().put("IsSuccess", 1).put("iKey", key));
            }
            return new JSONObject().put("data", data);
        });

        // api/CallCategory/GetServiceGroup?iSoftKey&iEmployeeKey&code
        s.route("/api/CallCategory/GetServiceGroup", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : rowsOf(store, "serviceGroups")) {
                if (r.param("iSoftKey").isEmpty() || g.getInt("iSoftKey") == r.intParam("iSoftKey")) {
                    out.put(new JSONObject().put("vcServiceGroupName", g.getString("vcServiceGroupName"))
                            .put("iServiceGroupKey", g.getInt("iServiceGroupKey")));
                }
            }
            return out;
        });

        // api/CallCategory/GetService?iSerGrpKey (0 = every group)
        s.route("/api/CallCategory/GetService", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject sv : rowsOf(store, "services")) {
                if (r.intParam("iSerGrpKey") <= 0 || sv.getInt("iServiceGroupKey") == r.intParam("iSerGrpKey")) {
                    out.put(new JSONObject().put("vcServiceName", sv.getString("vcServiceName"))
                            .put("iServiceKey", sv.getInt("iServiceKey")));
                }
            }
            return out;
        });

        // api/CallCategory/GetCallCategory?iSerGrpKey&iServiceKey (0 = no filter)
        s.route("/api/CallCategory/GetCallCategory", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rowsOf(store, "callCategories")) {
                JSONObject service = store.find("services", "iServiceKey", c.getInt("iServiceKey"));
                if ((r.intParam("iServiceKey") <= 0 || c.getInt("iServiceKey") == r.intParam("iServiceKey"))
                        && (r.intParam("iSerGrpKey") <= 0 || service.getInt("iServiceGroupKey") == r.intParam("iSerGrpKey"))) {
                    out.put(new JSONObject().put("vcCallCategoryName", c.getString("vcCallCategoryName")).put("iKey", c.getInt("iKey")));
                }
            }
            return out;
        });

        // The location tree: api/Site?iCityKey (-1 or 0 = every city), Building, Floor, Wing, Flat by parent key
        level(s, "/api/Site", "sites", "iCityKey", "vcSiteName");
        level(s, "/api/Building", "buildings", "iSiteKey", "vcBuildingName");
        level(s, "/api/Floor", "floors", "iBuildingKey", "vcFloorName");
        level(s, "/api/Wing", "wings", "iFloorKey", "vcWingName");
        level(s, "/api/Flat", "flats", "iWingKey", "vcFlatName");

        // api/EmpLocation?iEmpKey&iCompType&code: the employee's default location as a one-element array
        s.route("/api/EmpLocation", r -> {
            JSONArray out = new JSONArray();
            JSONObject home = store.find("empLocations", "iEmpKey", r.intParam("iEmpKey"));
            if (home != null) {
                JSONObject place = new JSONObject().put("iFlatKey", home.getInt("iFlatKey"));
                placeAt(place, place);
                JSONObject l = names(store, place);
                out.put(new JSONObject().put("iCityKey", l.getInt("iCityKey")).put("vcCityName", l.getString("vcCityName"))
                        .put("iSiteKey", l.getInt("iSiteKey")).put("vcSiteName", l.getString("vcSiteName"))
                        .put("iBuildingKey", l.getInt("iBuildingKey")).put("vcBuildingName", l.getString("vcBuildingName"))
                        .put("iFloorKey", l.getInt("iFloorKey")).put("vcFloorName", l.getString("vcFloorName"))
                        .put("iWingKey", l.getInt("iWingKey")).put("vcWingName", l.getString("vcWingName"))
                        .put("iFlatKey", l.getInt("iFlatKey")).put("vcLocName", l.getString("vcFlatName"))
                        .put("iRoomKey", home.getInt("iRoomKey")));
            }
            return out;
        });

        // api/CabBooking/GetFeedBackDetails?code&iSoftKey: the rating questions
        s.route("/api/CabBooking/GetFeedBackDetails", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject q : rowsOf(store, "feedbackQuestions")) {
                if (r.param("iSoftKey").isEmpty() || q.getInt("iSoftKey") == r.intParam("iSoftKey")) {
                    JSONObject o = new JSONObject(q.toString());
                    o.remove("iSoftKey");
                    out.put(o);
                }
            }
            return out;
        });

        // api/GuestHouse/FeedBack: stores the ratings; a helpdesk call (iSoftKey 1) rated is confirmation closed
        s.route("/api/GuestHouse/FeedBack", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject in : rows(r)) {
                JSONObject row = new JSONObject().put("iKey", store.next("feedbackKey", 0))
                        .put("iTransKey", number(in, "iTransKey")).put("iFeedbackKey", number(in, "iFeedbackKey"))
                        .put("iValue", number(in, "iValue")).put("iEmpKey", number(in, "iEmpKey"))
                        .put("iSoftKey", number(in, "iSoftKey")).put("vcLogDttm", in.optString("vcLogDttm"))
                        .put("vcRemarks", in.optString("vcRemarks")).put("vcClientCode", in.optString("vcClientCode"));
                store.add("feedback", row);
                JSONObject call = row.getInt("iSoftKey") == 1 ? store.find("calls", "iKey", row.getInt("iTransKey")) : null;
                if (call != null) {
                    call.put("iStatus", 10).put("iFeedBackType", 1).put("vcConfirmationDate", row.getString("vcLogDttm"));
                }
                data.put(new JSONObject().put("IsSuccess", 1).put("iKey", row.getInt("iKey")));
            }
            return new JSONObject().put("data", data);
        });

        // api/ImageUpoad/uploadfile?iKey&iDumKey&code ("Upoad" as the app writes it): stores the pictures of
        // call iKey; the call's image is the first one, served at the returned vcImagePath
        s.route("/api/ImageUpoad/uploadfile", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject in : rows(r)) {
                int key = number(in, "iKey") != 0 ? number(in, "iKey") : r.intParam("iKey");
                JSONObject call = store.find("calls", "iKey", key);
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(in.optString("vcImageValue"));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (call == null || bytes.length == 0) {
                    data.put(new JSONObject().put("IsSuccess", 0).put("iKey", key).put("vcImagePath", ""));
                    continue;
                }
                int imageKey = maxOf(store, "callImages", "iImageKey") + 1;
                store.add("callImages", new JSONObject().put("iImageKey", imageKey).put("iKey", key)
                        .put("vcCallNo", call.getString("vcCallNo")).put("vcImageValue", Base64.getEncoder().encodeToString(bytes)));
                String path = IMAGE_URL + imageKey;
                if (data.length() == 0) {
                    call.put("vcImagePath", path);
                }
                data.put(new JSONObject().put("IsSuccess", 1).put("iKey", key).put("vcImagePath", path));
            }
            return new JSONObject().put("data", data);
        });

        // api/CallImage?iImageKey: an uploaded picture (the vcImagePath given by uploadfile)
        s.route("/api/CallImage", r -> {
            JSONObject image = store.find("callImages", "iImageKey", r.intParam("iImageKey"));
            if (image == null) {
                return new StubServer.Reply(404, "text/plain", new byte[0]);
            }
            byte[] bytes = Base64.getDecoder().decode(image.getString("vcImageValue"));
            boolean jpeg = bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
            return new StubServer.Reply(200, jpeg ? "image/jpeg" : "image/png", bytes);
        });
    }

    /** GET of one level of the location tree: the rows under the parent key, {name, iKey}. */
    private static void level(StubServer s, String path, String table, String parent, String name) {
        s.route(path, r -> {
            int key = r.intParam(parent);
            JSONArray out = new JSONArray();
            for (JSONObject row : rowsOf(s.store, table)) {
                if (row.getInt(parent) == key || (table.equals("sites") && key <= 0)) {
                    out.put(new JSONObject().put(name, row.getString(name)).put("iKey", row.getInt("iKey")));
                }
            }
            return out;
        });
    }

    /** The highest value of a key field in a table (0 when empty): a new row takes the next one. */
    private static int maxOf(Store store, String table, String field) throws JSONException {
        int max = 0;
        for (JSONObject row : rowsOf(store, table)) {
            max = Math.max(max, row.getInt(field));
        }
        return max;
    }

    /** Stores a new call from a posted element and returns it. */
    private static JSONObject addCall(Store store, JSONObject in) throws JSONException {
        int key = maxOf(store, "calls", "iKey") + 1;
        JSONObject call = new JSONObject().put("iKey", key).put("vcCallNo", String.format(Locale.ROOT, "HD%06d", key))
                .put("iEmpKey", number(in, "iEmpKey")).put("iUserKey", number(in, "iUserKey"))
                .put("iSoftType", in.has("iSoftKey") ? number(in, "iSoftKey") : 1)
                .put("vcClientCode", in.optString("vcClientCode"))
                .put("iCallCategorykey", number(in, "iCallCategorykey")).put("iRoomKey", number(in, "iRoomKey"))
                .put("iStatus", 0).put("vcCallDetails", in.optString("vcCallDetails"));
        String when = in.optString("dtCallDttm");
        call.put("dtCallDttm", parse(when) == null ? now() : when);
        placeAt(call, in);
        setIfGiven(call, "vcImagePath", in.optString("vcImagePath"));
        JSONObject category = store.find("callCategories", "iKey", call.getInt("iCallCategorykey"));
        Date start = parse(call.getString("dtCallDttm"));
        call.put("dtExpDttm", category == null ? ""
                : format(new Date(start.getTime() + category.getInt("iResolveHours") * 3600_000L)));
        return store.add("calls", call);
    }

    /** The reply element for a created call (AddNewCalls). */
    private static JSONObject created(Store store, JSONObject call, JSONObject in) throws JSONException {
        JSONObject f = full(store, call);
        return new JSONObject().put("IsSuccess", 1).put("iDumKey", in.optString("iDumKey"))
                .put("iKey", f.getInt("iKey")).put("vcCallNo", f.getString("vcCallNo"))
                .put("dtExpDttm", f.getString("dtExpDttm")).put("vcAssignEmpName", f.getString("vcAssignEmpName"))
                .put("vcAssignMobile", f.getString("vcAssignMobile")).put("iStatus", f.getInt("iStatus"))
                .put("vcServiceName", f.getString("vcServiceName"));
    }

    /** Sets the call's location keys: from the flat up the tree when the flat is known, else as sent. */
    private static void placeAt(JSONObject call, JSONObject in) throws JSONException {
        for (String k : new String[] {"iSiteKey", "iBuildingKey", "iFloorKey", "iWingKey", "iFlatKey"}) {
            call.put(k, number(in, k));
        }
    }

    /** The call as MycallLog returns it: every field, names looked up, "" instead of null. */
    private static JSONObject full(Store store, JSONObject call) throws JSONException {
        JSONObject place = names(store, call);
        JSONObject category = store.find("callCategories", "iKey", call.optInt("iCallCategorykey"));
        JSONObject service = category == null ? null : store.find("services", "iServiceKey", category.getInt("iServiceKey"));
        JSONObject employee = store.find("employees", "iEmpStaffKey", call.optInt("iEmpKey"));
        JSONObject staff = store.find("helpdeskStaff", "iEmpKey", call.optInt("iAssignEmpKey", -1));
        JSONObject status = store.find("callStatuses", "iStatus", call.optInt("iStatus"));
        JSONObject o = new JSONObject();
        o.put("iKey", call.getInt("iKey")).put("iCallCategorykey", call.optInt("iCallCategorykey"))
                .put("iRespoKey", call.optInt("iAssignEmpKey", 0))
                .put("iRespotm", category == null ? 0 : category.getInt("iResolveHours"))
                .put("iSevKey", 0).put("iSevTm", 0).put("iCallLocKey", place.getInt("iFlatKey"))
                .put("iLogByKey", call.optInt("iUserKey")).put("iEmpKey", call.optInt("iEmpKey"))
                .put("iBrnKey", employee == null ? 0 : employee.getInt("iBranchKey"))
                .put("iHelpDeskKey", call.getInt("iKey")).put("iSoftType", call.optInt("iSoftType", 1))
                .put("iFeedBackType", call.optInt("iFeedBackType", 0))
                .put("iCompKey", employee == null ? 0 : employee.getInt("iCompanyKey"))
                .put("iEscFlg", 0).put("iStatus", call.optInt("iStatus"));
        for (String k : new String[] {"iCityKey", "iSiteKey", "iBuildingKey", "iFloorKey", "iWingKey", "iFlatKey"}) {
            o.put(k, place.getInt(k));
        }
        o.put("iRoomKey", call.optInt("iRoomKey"));
        o.put("iCallMode", "4").put("cCallType", "C").put("vcCallMode", "Mobile")
                .put("vcCallNo", call.getString("vcCallNo")).put("dtCallDttm", call.optString("dtCallDttm"))
                .put("vcCallCatName", category == null ? "" : category.getString("vcCallCategoryName"))
                .put("vcCallDetails", call.optString("vcCallDetails"))
                .put("vcLocationDetails", String.join(", ", nonEmpty(place.getString("vcSiteName"),
                        place.getString("vcBuildingName"), place.getString("vcFloorName"),
                        place.getString("vcWingName"), place.getString("vcFlatName"))))
                .put("vcStatusFlg", status == null ? "" : status.getString("vcStatusFlg"))
                .put("dtFinishDtTm", call.optString("dtFinishDtTm"))
                .put("vcBranch", employee == null ? "" : employee.getString("vcBranchName"))
                .put("vcEmployeeName", employee == null ? "" : employee.getString("vcDisplayName"))
                .put("vcField1", "").put("vcField2", "").put("vcField3", "").put("vcField4", "")
                .put("Remarks", call.optString("Remarks"))
                .put("vcConfirmationDate", call.optString("vcConfirmationDate"))
                .put("vcCompName", employee == null ? "" : employee.getString("vcCompanyName"))
                .put("dtExpDttm", call.optString("dtExpDttm")).put("dtEscDttm", "")
                .put("vcAssignEmpName", staff == null ? "" : staff.getString("vcEmpName"))
                .put("vcCityName", place.getString("vcCityName"))
                .put("dtPostPoneDtTm", call.optString("dtPostPoneDtTm")).put("vcWHNo", "")
                .put("vcServiceName", service == null ? "" : service.getString("vcServiceName"))
                .put("vcAssetName", "").put("vcCancelRem", call.optString("vcCancelRem"))
                .put("vcReOpenRem", call.optString("vcReOpenRem"))
                .put("vcAssignMobile", staff == null ? "" : staff.getString("vcMobile"));
        for (String k : new String[] {"vcSiteName", "vcBuildingName", "vcFloorName", "vcWingName", "vcFlatName"}) {
            o.put(k, place.getString(k));
        }
        o.put("vcRoomName", "").put("vcImagePath", call.optString("vcImagePath"));
        return o;
    }

    /** Keys and names of a place: the flat's wing, floor, building, site and city when the flat is known. */
    private static JSONObject names(Store store, JSONObject call) throws JSONException {
        JSONObject p = new JSONObject();
        JSONObject flat = store.find("flats", "iKey", call.optInt("iFlatKey"));
        int wingKey = flat != null ? flat.getInt("iWingKey") : call.optInt("iWingKey");
        JSONObject wing = store.find("wings", "iKey", wingKey);
        int floorKey = wing != null ? wing.getInt("iFloorKey") : call.optInt("iFloorKey");
        JSONObject floor = store.find("floors", "iKey", floorKey);
        int buildingKey = floor != null ? floor.getInt("iBuildingKey") : call.optInt("iBuildingKey");
        JSONObject building = store.find("buildings", "iKey", buildingKey);
        int siteKey = building != null ? building.getInt("iSiteKey") : call.optInt("iSiteKey");
        JSONObject site = store.find("sites", "iKey", siteKey);
        JSONObject city = site == null ? null : store.find("cities", "iKey", site.getInt("iCityKey"));
        p.put("iFlatKey", flat == null ? 0 : flat.getInt("iKey")).put("vcFlatName", flat == null ? "" : flat.getString("vcFlatName"));
        p.put("iWingKey", wing == null ? 0 : wingKey).put("vcWingName", wing == null ? "" : wing.getString("vcWingName"));
        p.put("iFloorKey", floor == null ? 0 : floorKey).put("vcFloorName", floor == null ? "" : floor.getString("vcFloorName"));
        p.put("iBuildingKey", building == null ? 0 : buildingKey)
                .put("vcBuildingName", building == null ? "" : building.getString("vcBuildingName"));
        p.put("iSiteKey", site == null ? 0 : siteKey).put("vcSiteName", site == null ? "" : site.getString("vcSiteName"));
        p.put("iCityKey", city == null ? 0 : city.getInt("iKey")).put("vcCityName", city == null ? "" : city.getString("vcCityName"));
        return p;
    }

    private static List<String> nonEmpty(String... parts) {
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            if (!p.isEmpty()) {
                out.add(p);
            }
        }
        return out;
    }

    /** The posted elements: a JSON array body (an empty body is none; a single object is one). */
    private static List<JSONObject> rows(StubServer.Request r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        String body = r.text().trim();
        if (body.startsWith("[")) {
            JSONArray a = new JSONArray(body);
            for (int i = 0; i < a.length(); i++) {
                out.add(a.getJSONObject(i));
            }
        } else if (body.startsWith("{")) {
            out.add(new JSONObject(body));
        }
        return out;
    }

    private static List<JSONObject> rowsOf(Store store, String table) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = store.table(table);
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** A number sent as a number or as text; 0 when blank or "null". */
    private static int number(JSONObject in, String key) {
        try {
            return (int) Double.parseDouble(in.optString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void setIfGiven(JSONObject call, String key, String value) throws JSONException {
        if (value != null && !value.trim().isEmpty() && !"null".equals(value.trim())) {
            call.put(key, value);
        }
    }

    private static boolean sameClient(JSONObject call, String code) {
        String own = call.optString("vcClientCode");
        return code.isEmpty() || own.isEmpty() || own.equalsIgnoreCase(code.trim());
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat(DATE, Locale.ROOT).format(d);
    }

    private static Date parse(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.ROOT);
            f.setLenient(false);
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
