package stubserver;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/** Test access to the stand-in server's rows, for states the app cannot bring about itself. */
public class ServerData {

    @SuppressWarnings("unchecked")
    static List<JSONObject> rows(String table) throws Exception {
        Field f = ShopServer.class.getDeclaredField("model");
        f.setAccessible(true);
        return (List<JSONObject>) Model.class.getDeclaredField(table).get(f.get(null));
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

    public static void set(String table, int id, String key, Object value) throws Exception {
        synchronized (ShopServer.class) {
            Model.find(rows(table), "id", id).put(key, value);
        }
    }
}
