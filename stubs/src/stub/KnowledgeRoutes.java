package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification and knowledge bank endpoints of the stub backend. The app sends the client codes
 * SPFM029 and CLIENT029 for the same client, so `code` and `vcClientCode` don't separate data.
 */
public class KnowledgeRoutes {

    static void register(StubServer s) {
        Store store = s.store;

        // api/Notification/GetNotificationDetails?iNotificationGroupKey&StartNo&RowCount&search&iEmpKey:
        // the group's notifications, newest first, matching the search (spaces ignored), RowCount rows
        // from row StartNo (counted from 1), each with iReadFlg 1 when that employee has read it
        s.route("/api/Notification/GetNotificationDetails", r -> {
            String search = squeeze(r.param("search"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject n : store.where("notifications", "iNotificationGroupKey", r.param("iNotificationGroupKey"))) {
                if (squeeze(n.getString("vcNotificationName") + n.getString("vcNotificationDetails")).contains(search)) {
                    rows.add(n);
                }
            }
            rows.sort((a, b) -> b.optInt("iNotificationKey") - a.optInt("iNotificationKey"));
            JSONArray out = new JSONArray();
            int start = Math.max(r.intParam("StartNo"), 1) - 1;
            for (int i = start; i < rows.size() && i < start + r.intParam("RowCount"); i++) {
                JSONObject n = new JSONObject(rows.get(i).toString());
                n.remove("iNotificationGroupKey");
                out.put(n.put("iReadFlg", read(store, n.get("iNotificationKey"), r.param("iEmpKey")) == null ? 0 : 1));
            }
            return out;
        });

        // POST api/Notification/UpdateNotificationReadFlag [{iNotificationKey, iEmpKey, vcClientCode}]:
        // that employee has read it (once); IsSuccess 0 for an unknown notification
        s.route("/api/Notification/UpdateNotificationReadFlag", r -> {
            JSONObject in = new JSONArray(r.text()).getJSONObject(0);
            if (store.find("notifications", "iNotificationKey", in.get("iNotificationKey")) == null) {
                return status(0);
            }
            if (read(store, in.get("iNotificationKey"), in.get("iEmpKey")) == null) {
                store.add("notificationReads", new JSONObject().put("iNotificationKey", in.getInt("iNotificationKey"))
                        .put("iEmpKey", in.getInt("iEmpKey")));
            }
            return status(1);
        });

        // api/KnowledgeBank/GetKBDetails?code&iKBKey (the app calls it as //api/…): the articles of
        // that group
        s.route("/api/KnowledgeBank/GetKBDetails", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : store.where("kbArticles", "iKBKey", r.param("iKBKey"))) {
                JSONObject article = new JSONObject(a.toString());
                article.remove("iKBKey");
                out.put(article);
            }
            return out;
        });

        // api/KnowledgeBank/GetKnowledgeBankComment?code&iKBKey (or iKnowledgeBankKey): the article's
        // comments in the order they were made, each with the commenting employee's name
        s.route("/api/KnowledgeBank/GetKnowledgeBankComment", r -> {
            String key = r.param("iKBKey").isEmpty() ? r.param("iKnowledgeBankKey") : r.param("iKBKey");
            JSONArray out = new JSONArray();
            for (JSONObject c : store.where("kbComments", "iKnowledgeBankKey", key)) {
                JSONObject employee = store.find("employees", "iEmpStaffKey", c.get("iEmpKey"));
                out.put(new JSONObject(c.toString()).put("vcEmployee", employee == null ? "" : employee.getString("vcDisplayName")));
            }
            return out;
        });

        // POST api/KnowledgeBank/UpdateComments [{iKnowledgeBankKey, iEmpKey, vcComments, vcCommentDtTm,
        // vcClientCode}]: the comment is stored; IsSuccess 0 for an unknown article or an empty text
        s.route("/api/KnowledgeBank/UpdateComments", r -> {
            JSONObject in = new JSONArray(r.text()).getJSONObject(0);
            if (store.find("kbArticles", "iKnowledgeBankKey", in.get("iKnowledgeBankKey")) == null
                    || in.optString("vcComments").trim().isEmpty()) {
                return status(0);
            }
            store.add("kbComments", new JSONObject().put("iKnowledgeBankKey", in.getInt("iKnowledgeBankKey"))
                    .put("iEmpKey", in.getInt("iEmpKey")).put("vcComments", in.getString("vcComments"))
                    .put("vcCommentDtTm", in.getString("vcCommentDtTm")));
            return status(1);
        });

        // api/KnowledgeBank/GetKnowledgeBankLikeCount?code&iKBKey&iEmpKey: [{iCount: the article's likes,
        // iLikeFlg: 1 when that employee likes it}]
        s.route("/api/KnowledgeBank/GetKnowledgeBankLikeCount", r -> {
            int count = 0;
            JSONObject own = null;
            for (JSONObject like : store.where("kbLikes", "iKnowledgeBankKey", r.param("iKBKey"))) {
                count += like.getInt("iLikeFlg") == 1 ? 1 : 0;
                own = like.get("iEmpKey").toString().equals(r.param("iEmpKey").trim()) ? like : own;
            }
            return new JSONArray().put(new JSONObject().put("iCount", count).put("iLikeFlg", own == null ? 0 : own.getInt("iLikeFlg")));
        });

        // POST api/KnowledgeBank/UpdateLike [{iKnowledgeBankKey, iEmpKey, iLikeFlg, vcLikeDtTM,
        // vcClientCode}]: one like row per article and employee, set to the flag sent
        s.route("/api/KnowledgeBank/UpdateLike", r -> {
            JSONObject in = new JSONArray(r.text()).getJSONObject(0);
            if (store.find("kbArticles", "iKnowledgeBankKey", in.get("iKnowledgeBankKey")) == null) {
                return status(0);
            }
            JSONObject like = null;
            for (JSONObject l : store.where("kbLikes", "iKnowledgeBankKey", in.get("iKnowledgeBankKey"))) {
                like = l.get("iEmpKey").toString().equals(in.get("iEmpKey").toString()) ? l : like;
            }
            if (like == null) {
                like = store.add("kbLikes", new JSONObject().put("iKnowledgeBankKey", in.getInt("iKnowledgeBankKey"))
                        .put("iEmpKey", in.getInt("iEmpKey")));
            }
            like.put("iLikeFlg", in.getInt("iLikeFlg")).put("vcLikeDtTM", in.getString("vcLikeDtTM"));
            return status(1);
        });

        // api/Files/GetFile?name: the image or document of that name that the data above points at
        s.route("/api/Files/GetFile", r -> {
            JSONObject file = store.find("kbFiles", "vcName", r.param("name"));
            if (file == null) {
                return new StubServer.Reply(404, "text/plain", new byte[0]);
            }
            if (file.has("vcText")) {
                return new StubServer.Reply(200, "application/pdf", pdf(file.getString("vcText")));
            }
            BufferedImage image = new BufferedImage(file.getInt("iWidth"), file.getInt("iHeight"), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(file.getString("vcColor")));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return new StubServer.Reply(200, "image/jpeg", out.toByteArray());
        });
    }

    private static String squeeze(String text) {
        return text.replace(" ", "").toLowerCase();
    }

    private static JSONObject read(Store store, Object notificationKey, Object empKey) throws JSONException {
        for (JSONObject read : store.where("notificationReads", "iNotificationKey", notificationKey)) {
            if (read.get("iEmpKey").toString().equals(empKey.toString().trim())) {
                return read;
            }
        }
        return null;
    }

    private static JSONObject status(int isSuccess) throws JSONException {
        return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("IsSuccess", isSuccess)));
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) {
        String page = "BT /F1 12 Tf 40 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
