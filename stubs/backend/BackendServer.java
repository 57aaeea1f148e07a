/*
 * Stand-in for the app's web backend (the *.php API, the picture host and the push service's send
 * call): a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) with its data in memory. It
 * dispatches on the file name of the request path, reads form-encoded bodies (multipart for
 * upload_pic.php) and answers in the JSON each caller parses. A profile field without a value goes
 * out as the text "null"; numbers the app reads with getInt/getDouble go out as 0.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    // Profile fields sent as text
    private static final String[] TEXT = {"fd_name", "fd_email", "fd_gender", "fd_dob", "fd_height", "fd_mrg_status",
            "fd_loc", "fd_mother_tongue", "fd_food_pref", "fd_profession", "fd_monthly_income", "fd_drink", "fd_smoke",
            "fd_purpose", "fd_fav_line", "fd_dp1", "fd_dp2", "fd_dp3", "fd_dp4", "fd_firebase_uid", "fd_fcm_token",
            "fd_acct_created_at", "fd_acct_updated_at", "fd_physical_status", "fd_religion", "fd_caste", "fd_sub_caste",
            "fd_gothram", "fd_star", "fd_suddha_jathakam", "fd_dosham", "fd_family_status", "fd_family_type",
            "fd_family_values"};
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Integer, Map<String, String>> users = new TreeMap<>();
    // Pairs are kept as "a>b": requests by>to (value Requested or Accepted), owner>target for the sets
    private final Map<String, String> requests = new HashMap<>();
    private final Set<String> filtered = new HashSet<>(), blocked = new HashSet<>(), contacts = new HashSet<>();
    private final List<String[]> reports = new ArrayList<>();
    private final Map<String, byte[]> pics = new HashMap<>();
    private final List<JSONObject> pushes = new ArrayList<>();
    private int nextId = 1;
    // The operator's answers to the profile lists: 1 asks every user for a reinstall or an update
    private int forceUninstall, forceUpdate;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sets what the profile lists answer as force_uninstall and force_update, as the server's operator would;
     *  only a run or a test calls it. */
    public synchronized void setForce(int forceUninstall, int forceUpdate) {
        this.forceUninstall = forceUninstall;
        this.forceUpdate = forceUpdate;
    }

    public synchronized List<JSONObject> pushes() {
        return new ArrayList<>(pushes);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            synchronized (this) {
                if (path.contains("/pics/")) {
                    out = pics.get(name);
                    type = "image/jpeg";
                    if (out == null) {
                        code = 404;
                        out = new byte[0];
                    }
                } else {
                    out = reply(name, ex.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"success\":0,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private JSONObject reply(String name, String contentType, byte[] body) throws JSONException {
        if (name.equals("upload_pic.php")) {
            return upload(contentType, body);
        }
        Map<String, String> p = form(new String(body, UTF_8));
        switch (name) {
            // The push service's send call is answered here without checking for an Authorization
            // header, which the real service requires with a server key and refuses with 401 when
            // missing. Nothing is delivered to a device: the message is only kept in pushes for
            // tests to read. The reply carries just success 1, not the multicast_id, failure and
            // results fields the real service returns.
            case "send":
                pushes.add(new JSONObject().put("to", p.get("to")).put("title", p.get("title"))
                        .put("body", p.get("body")).put("data", new JSONObject(p.get("data"))));
                return new JSONObject().put("success", 1);
            case "registration.php":
                return register(p);
            case "master_data.php":
            case "requested_by_you.php":
            case "requested_to_you.php":
                return profiles(name, p);
            case "SendRequest.php": {
                int by = id(p, "fd_requested_by"), to = id(p, "fd_requested_to");
                if (!users.containsKey(by) || !users.containsKey(to)) {
                    return msg(0, "User not found");
                }
                if (requests.containsKey(by + ">" + to) || requests.containsKey(to + ">" + by)) {
                    return msg(0, "A request already exists between you");
                }
                requests.put(by + ">" + to, "Requested");
                return msg(1, "Request sent");
            }
            case "accept_request.php": {
                String key = id(p, "fd_requested_by") + ">" + id(p, "fd_user_id");
                if (!"Requested".equals(requests.get(key))) {
                    return msg(false, "No pending request from this user");
                }
                requests.put(key, "Accepted");
                return msg(true, "Request accepted");
            }
            case "CancelRequest.php": {
                String key = id(p, "fd_requested_by") + ">" + id(p, "fd_requested_to");
                if (!"Requested".equals(requests.get(key))) {
                    return msg(0, "No pending request to cancel");
                }
                requests.remove(key);
                return msg(1, "Request cancelled");
            }
            case "FilterOut.php":
                return mark(filtered, p, "Profile removed from your timeline");
            case "block_user.php":
                return mark(blocked, p, "User blocked");
            case "report_user.php":
                if (!users.containsKey(id(p, "fd_target"))) {
                    return msg(false, "User not found");
                }
                reports.add(new String[]{p.get("fd_owner"), p.get("fd_target"), p.get("fd_reason")});
                return msg(true, "We will review this profile.");
            case "UnlinkPhotos.php": {
                int id = id(p, "fd_user_id");
                Map<String, String> u = users.get(id);
                if (u == null) {
                    return msg(false, "User not found");
                }
                for (int i = 1; i <= 4; i++) {
                    u.remove("fd_dp" + i);
                }
                pics.keySet().removeIf(k -> k.startsWith(id + "_"));
                return msg(true, "The photos of " + text(u.get("fd_name")) + " were removed.");
            }
            case "save_contact.php": {
                int owner = id(p, "fd_owner_user_id"), contact = id(p, "fd_contact_user_id");
                if (!users.containsKey(owner) || !users.containsKey(contact)) {
                    return msg(0, "User not found");
                }
                return msg(1, contacts.add(owner + ">" + contact) ? "Added to your contacts" : "");
            }
            case "get_contacts.php": {
                int me = id(p, "fd_user_id");
                JSONArray data = new JSONArray();
                for (int u : users.keySet()) {
                    if (contacts.contains(me + ">" + u)) {
                        data.put(profile(u, me));
                    }
                }
                return msg(data.length() > 0 ? 1 : 0, data.length() > 0 ? "" : "No contacts yet").put("data", data);
            }
            case "delete_actions.php": {
                if (!"delete_this_contact".equals(p.get("action"))) {
                    return msg(0, "Unknown action");
                }
                String owner = String.valueOf(id(p, "fd_owner_user_id")), contact = String.valueOf(id(p, "fd_contact_user_id"));
                boolean removed = contacts.remove(owner + ">" + contact) | contacts.remove(contact + ">" + owner);
                return msg(removed ? 1 : 0, removed ? "Contact deleted" : "Contact not found");
            }
            case "EnableDisableNotification.php": {
                Map<String, String> u = users.get(id(p, "fd_user_id"));
                if (u == null) {
                    return msg(false, "User not found");
                }
                boolean on = "true".equals(p.get("fd_action"));
                u.put("fd_notification", on ? "1" : "0");
                if (!text(p.get("fd_fcm_token")).equals("null")) {
                    u.put("fd_fcm_token", p.get("fd_fcm_token"));
                }
                return msg(true, on ? "Notifications enabled" : "Notifications disabled");
            }
            case "DeleteUserAccount.php": {
                int id = id(p, "fd_user_id");
                if (users.remove(id) == null) {
                    return msg(false, "User not found");
                }
                requests.keySet().removeIf(k -> involves(k, id));
                for (Set<String> set : List.of(filtered, blocked, contacts)) {
                    set.removeIf(k -> involves(k, id));
                }
                pics.keySet().removeIf(k -> k.startsWith(id + "_"));
                return msg(true, "Your account has been deleted");
            }
            default:
                return msg(0, "Unknown endpoint " + name);
        }
    }

    // Each registration step stores the fd_* fields it sends; phone_data finds or creates the user
    private JSONObject register(Map<String, String> p) throws JSONException {
        Map<String, String> u = null;
        if ("phone_data".equals(p.get("fd_reg_part"))) {
            for (Map<String, String> x : users.values()) {
                if (x.get("fd_mobile_no").equals(p.get("fd_mobile_no"))) {
                    u = x;
                }
            }
            if (u == null) {
                u = new HashMap<>();
                u.put("fd_user_id", String.valueOf(nextId));
                u.put("fd_acct_created_at", now());
                users.put(nextId++, u);
            }
        } else {
            u = users.get(id(p, "fd_user_id"));
        }
        if (u == null) {
            return msg(false, "User not found, please register again");
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("fd_") && !key.equals("fd_auth") && !key.equals("fd_reg_part") && !key.equals("fd_user_id")) {
                u.put(key.equals("fd_nakshatra") ? "fd_star" : key, e.getValue());
            }
        }
        u.put("fd_acct_updated_at", now());
        return msg(true, "Your details have been saved").put("fd_user_id", Integer.parseInt(u.get("fd_user_id")));
    }

    private JSONObject profiles(String name, Map<String, String> p) throws JSONException {
        int me = id(p, "fd_user_id"), search = id(p, "fd_search_user_id");
        Map<String, String> self = users.get(me);
        String gender = text(p.get("fd_gender")).equals("null") && self != null ? self.get("fd_gender") : p.get("fd_gender");
        List<Integer> mine = new ArrayList<>(), toMe = new ArrayList<>(), others = new ArrayList<>();
        for (int u : users.keySet()) {
            if (u == me || blocked.contains(me + ">" + u) || blocked.contains(u + ">" + me)) {
                continue;
            }
            if (requests.containsKey(me + ">" + u)) {
                mine.add(u);
            }
            if (requests.containsKey(u + ">" + me)) {
                toMe.add(u);
            }
            String g = text(users.get(u).get("fd_gender"));
            if (!g.equals("null") && !g.equals(gender) && !filtered.contains(me + ">" + u)) {
                others.add(u);
            }
        }
        List<Integer> list = name.equals("requested_by_you.php") ? mine : name.equals("requested_to_you.php") ? toMe
                : search == 0 ? others : users.containsKey(search) ? List.of(search) : List.of();
        JSONArray data = new JSONArray();
        for (int u : list) {
            data.put(profile(u, me));
        }
        boolean pic = false;
        for (int i = 1; i <= 4 && self != null; i++) {
            pic |= !text(self.get("fd_dp" + i)).equals("null");
        }
        return msg(list.isEmpty() ? 0 : 1, list.isEmpty() ? "No profiles found" : "").put("valid_pic", pic ? 1 : 0)
                .put("force_uninstall", forceUninstall).put("force_update", forceUpdate).put("count_my_requests", mine.size())
                .put("count_requested_to_me", toMe.size()).put("data", data);
    }

    // One user's profile as seen by viewer, with the request between the two
    private JSONObject profile(int id, int viewer) throws JSONException {
        Map<String, String> u = users.get(id);
        JSONObject o = new JSONObject().put("fd_user_id", id);
        for (String f : TEXT) {
            o.put(f, text(u.get(f)));
        }
        for (String f : new String[]{"fd_loc_latitude", "fd_loc_longitude"}) {
            o.put(f, text(u.get(f)).equals("null") ? 0 : Double.parseDouble(u.get(f)));
        }
        String key = requests.containsKey(viewer + ">" + id) ? viewer + ">" + id : id + ">" + viewer;
        String status = requests.get(key);
        String[] pair = key.split(">");
        return o.put("fd_status", text(status)).put("fd_requested_by", status == null ? 0 : Integer.parseInt(pair[0]))
                .put("fd_requested_to", status == null ? 0 : Integer.parseInt(pair[1]));
    }

    private JSONObject mark(Set<String> set, Map<String, String> p, String message) throws JSONException {
        if (!users.containsKey(id(p, "fd_target"))) {
            return msg(false, "User not found");
        }
        set.add(id(p, "fd_owner") + ">" + id(p, "fd_target"));
        return msg(true, message);
    }

    // Multipart form: the part with a filename is the picture, the others are text fields
    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> p = new HashMap<>();
        byte[] picture = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(part);
            if (end < 0 || !m.find() || m.start() > end) {
                continue;
            }
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, end).contains("filename=")) {
                picture = value;
            } else {
                p.put(m.group(1), new String(value, UTF_8));
            }
        }
        int id = id(p, "fd_user_id");
        String pos = text(p.get("filePosition")).trim();
        Map<String, String> u = users.get(id);
        if (u == null || picture == null || !pos.matches("[1-4]")) {
            return msg(false, "Upload failed: unknown user, missing picture or bad position");
        }
        String file = id + "_" + pos + ".jpg";
        pics.put(file, picture);
        u.put("fd_dp" + pos, url() + "/pics/" + file);
        u.put("fd_acct_updated_at", now());
        return msg(true, u.get("fd_dp" + pos));
    }

    private static JSONObject msg(Object success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    // A missing or non-numeric id counts as 0 (no user)
    private static int id(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null || value.isEmpty() ? "null" : value;
    }

    private static boolean involves(String pair, int id) {
        return pair.startsWith(id + ">") || pair.endsWith(">" + id);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
