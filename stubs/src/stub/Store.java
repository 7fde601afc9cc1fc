package stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub backend's data, in memory: every top-level array of every file in stubs/data is a
 * table of that name. The endpoints read, filter and add to these tables; reset() reloads them.
 */
public class Store {

    static final String HOME = System.getProperty("stub.home", "stubs");

    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();

    Store() {
        reset();
    }

    /** Back to the seed data: stored rows, issued keys and numbers are dropped. */
    public synchronized void reset() {
        tables.clear();
        sequences.clear();
        File[] files = new File(HOME, "data").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            try {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (String name : data.keySet()) {
                    if (tables.containsKey(name)) {
                        throw new IllegalStateException("table " + name + " is seeded twice");
                    }
                    tables.put(name, data.getJSONArray(name));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("bad seed file " + f, e);
            }
        }
    }

    /** The rows of a table (created empty when nothing seeds it). */
    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JSONArray());
    }

    /** The rows whose field equals the value (compared as text, ignoring case). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row.has(field) && String.valueOf(row.opt(field)).equalsIgnoreCase(String.valueOf(value).trim())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row whose field equals the value, or null. */
    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Appends a row and returns it. */
    public synchronized JSONObject add(String table, JSONObject row) {
        table(table).put(row);
        return row;
    }

    /** The next number of a sequence, starting after the given value. */
    public synchronized int next(String sequence, int after) {
        int n = sequences.getOrDefault(sequence, after) + 1;
        sequences.put(sequence, n);
        return n;
    }

    /** A JSON array of the given rows. */
    public static JSONArray array(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        rows.forEach(out::put);
        return out;
    }
}
