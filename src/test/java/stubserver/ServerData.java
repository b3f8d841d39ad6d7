package stubserver;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test access to the stand-in server's rows, for states the app cannot bring about itself. */
public class ServerData {

    private static Map<String, String> heldSessions;

    @SuppressWarnings("unchecked")
    static List<JSONObject> rows(String table) throws Exception {
        return (List<JSONObject>) Model.class.getDeclaredField(table).get(model());
    }

    static Model model() throws Exception {
        Field f = ShopServer.class.getDeclaredField("model");
        f.setAccessible(true);
        return (Model) f.get(null);
    }

    /** Ends every login (admin calls then answer 401, so the app's requests fail), or brings them back. */
    public static void sessions(boolean on) throws Exception {
        synchronized (ShopServer.class) {
            Map<String, String> sessions = model().sessions;
            if (on) {
                sessions.putAll(heldSessions);
            } else {
                heldSessions = new HashMap<>(sessions);
                sessions.clear();
            }
        }
    }

    /** Adds copies of row id of the table (orders, leads, messages, notices) under new ids. */
    public static void copy(String table, int id, int times) throws Exception {
        synchronized (ShopServer.class) {
            List<JSONObject> rows = rows(table);
            JSONObject row = Model.find(rows, "id", id);
            for (int i = 0; i < times; i++) {
                rows.add(Model.copy(row).put("id", 9000 + rows.size()));
            }
        }
    }

    /** Sets the field of row id and returns the value it replaces (to put back later). */
    public static Object set(String table, int id, String key, Object value) throws Exception {
        synchronized (ShopServer.class) {
            JSONObject row = Model.find(rows(table), "id", id);
            Object old = row.opt(key);
            row.put(key, value);
            return old;
        }
    }
}
