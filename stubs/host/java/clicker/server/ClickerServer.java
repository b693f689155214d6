/*
 * Stand-in for the library's Clicker server (LibtechGlobal.GLOBAL_STRING_USER_HOST), which can't be had here.
 * An HTTP server on 127.0.0.1 that loads the library, users, rooms, seats, beacons and messages from
 * clicker-data.json beside it, keeps their state in memory and computes each answer from that state
 * and the request. GET and POST alike; parameters in the query string (and the form body).
 * Run alone: mvn -q test-compile exec:java   (prints its address)
 */
package clicker.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.ac.privemex.sunmoon.LCCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickerServer {

    /** The whole state: the data file as loaded, changed by the calls. */
    public final JSONObject data;
    public int appStarts = 0;

    private final HttpServer http;
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> user id
    private final LCCommon LC = new LCCommon();

    public ClickerServer(int port) throws IOException, JSONException {
        // Data is read from clicker-data.json beside this class on the class path. Later changes
        // stay in this object only and are never written back.
        data = new JSONObject(new String(read("clicker-data.json"), StandardCharsets.UTF_8));
        JSONArray seats = data.getJSONArray("seats");
        long now = System.currentTimeMillis();
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            // Seat times are set relative to the clock at load. For example, started_minutes_ago
            // 30 and minutes_left 90 give a start 30 minutes before startup and a stop 90 minutes
            // after, in the JVM's default zone.
            seat.put("start", time(now - seat.getLong("started_minutes_ago") * 60000));
            seat.put("stop", time(now + seat.getLong("minutes_left") * 60000));
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ClickerServer server = new ClickerServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Clicker server stand-in at " + server.url());
    }

    /**
     * Synchronized, so requests are served one at a time and the in-memory data needs no further
     * locking.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        // Body parameters are added after query ones, so a name present in both takes the body's
        // value.
        p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        byte[] body;
        int code = 200;
        try {
            if (path.equals("/PushService")) {
                body = pushService(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ProfileUpload/") && find("users", "profile", path.substring(15)) != null) {
                body = read(path.substring(15));
            } else {
                JSONObject answer = answer(path, p);
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("l_communication_status", "9");
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, such as a key missing from the data, answers 404 with the exception's
            // text as the body.
            code = 404;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/appstart":
                appStarts++;
                return status("0");
            case "/Clicker/GetMyInformation":
                return myInformation(user(p.get("userid"), p.get("userpass")));
            case "/Clicker/GetClickerClientLibraryInformation":
                return new JSONObject(library().toString()).put("l_communication_status", "0");
            case "/Clicker/GetClickerReadingRooms":
                return rooms(p.get("groupcode"));
            case "/Clicker/ExtendReadingSeat":
                return extend(user(p.get("strUserId"), p.get("strUserPass")), p.get("strId"), p.get("Token"));
            case "/Clicker/ReleaseReadingSeat":
                return release(user(p.get("userid"), p.get("userpass")), p.get("SeatId"));
            case "/Clicker/WiFiAction":
                return wifiAction(user(p.get("UserId"), p.get("UserPass")), p.get("Wifi"), p.get("Token"));
            case "/Clicker/GetClickerToken":
                return token(p.get("UserId"));
            case "/Beacon/DoClickerBeaconAction":
                return beaconAction(user(p.get("UserId"), p.get("UserPass")), p);
            case "/Beacon/DoClickerWifiAction":
                return groupWifiAction(user(p.get("UserId"), p.get("UserPass")), p.get("GroupCode"));
            case "/account/RequestClickerSmartCardInformation":
            case "/account/RequestClickerAppSignin":
            case "/account/RequestClickerAppSignout":
                return account(path, user(p.get("l_user_id"), p.get("l_user_pass")), LC.GetSpongeDecryptString(p.get("l_user_phone_uid")));
            case "/PushService/GetMyPushMessage":
                return pushMessages(p.get("Userid"));
            default:
                return null;
        }
    }

    // ---- users and seats ----

    public JSONObject library() throws JSONException {
        return data.getJSONObject("library");
    }

    public JSONObject user(String id) throws JSONException {
        return find("users", "id", id);
    }

    /** The user whose id and password (plain or Sponge-encrypted) match, else null. */
    private JSONObject user(String id, String password) throws JSONException {
        JSONObject user = user(LC.GetSpongeDecryptString(id));
        // Full-width ampersands in the decoded password become ASCII ones before comparing.
        if (user == null || !user.getString("password").equals(LC.GetSpongeDecryptString(password).replace("＆", "&"))) {
            return null;
        }
        return user;
    }

    public JSONObject seatOf(JSONObject user) throws JSONException {
        return user == null ? null : find("seats", "user", user.getString("id"));
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject myInformation(JSONObject user) throws JSONException {
        if (user == null) {
            return status("1").put("l_communication_message", "아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        JSONObject library = library();
        JSONObject r = status("0")
                .put("l_clicker_user_name", user.getString("name"))
                .put("l_clicker_user_id", user.getString("id"))
                .put("l_clicker_user_phone", user.getString("phone"))
                .put("l_clicker_user_level", user.getString("level"))
                .put("l_user_status", user.getString("status"))
                .put("g_is_clicker_admin", user.getString("admin"))
                .put("g_clicker_l_flag_clicker_favorite", library.getString("g_clicker_l_flag_clicker_favorite"))
                .put("g_clicker_user_l_favorite_seat_id", user.getString("favorite_seat_id"))
                .put("g_clicker_user_l_before_seat_id", user.getString("before_seat_id"))
                .put("g_clicker_l_flag_clicker_button_extend", library.getString("g_clicker_l_flag_clicker_button_extend"))
                .put("g_clicker_l_flag_repeat_cancel_seat", library.getString("g_clicker_l_flag_repeat_cancel_seat"))
                .put("g_clicker_l_repeat_cancel_seat_message", library.getString("g_clicker_l_repeat_cancel_seat_message"));

        JSONObject seat = seatOf(user);
        if (seat == null) {
            return r.put("l_clicker_user_status_open", "0")
                    .put("l_clicker_user_status", "배정된 좌석이 없습니다.")
                    .put("l_clicker_user_status_need_gateconfirm", "0")
                    .put("g_clicker_user_clicker_count", "0");
        }
        return r.put("l_clicker_user_status_open", "1")
                .put("l_clicker_user_status", "좌석 이용중")
                .put("l_clicker_user_status_seat_room_name", room(seat).getString("name"))
                .put("l_clicker_user_status_seat_time_start", seat.getString("start"))
                .put("l_clicker_user_status_seat_time_stop", seat.getString("stop"))
                .put("l_clicker_user_status_seat_id", seat.getString("id"))
                .put("l_clicker_user_status_seat_number", seat.getString("number"))
                .put("l_clicker_user_status_need_gateconfirm", seat.getString("gateconfirm"))
                .put("g_clicker_user_clicker_count", "1");
    }

    private JSONObject room(JSONObject seat) throws JSONException {
        return find("rooms", "id", seat.getString("room"));
    }

    private JSONObject rooms(String groupCode) throws JSONException {
        JSONObject r = new JSONObject();
        for (String type : new String[]{"reading", "media", "locker"}) {
            r.put("_Model_lg_clicker_" + type + "_room_brief_list", new JSONArray());
        }
        JSONArray rooms = data.getJSONArray("rooms");
        JSONArray seats = data.getJSONArray("seats");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            if (groupCode != null && !groupCode.equals(room.getString("group"))) {
                continue;
            }
            int count = room.getInt("seats");
            int occupied = 0;
            for (int j = 0; j < seats.length(); j++) {
                if (seats.getJSONObject(j).getString("room").equals(room.getString("id"))) {
                    occupied++;
                }
            }
            // Integer division rounds down, so 3 taken of 8 gives 37; a room with no seats gives 0
            // instead of dividing by zero.
            int percentage = count == 0 ? 0 : occupied * 100 / count;
            r.getJSONArray("_Model_lg_clicker_" + room.getString("type") + "_room_brief_list").put(new JSONObject()
                    .put("l_id", room.getString("id"))
                    .put("l_room_name", room.getString("name"))
                    .put("l_order", String.valueOf(i + 1))
                    .put("l_count", String.valueOf(count))
                    .put("l_occupied", String.valueOf(occupied))
                    .put("l_open_mode", room.getString("open_mode"))
                    .put("l_absent", String.valueOf(count - occupied))
                    .put("l_percentage", percentage + "%")
                    .put("l_class", room.getString("type"))
                    .put("l_location_note", room.getString("location"))
                    .put("l_tooltip", room.getString("name") + " " + occupied + "/" + count)
                    .put("l_percentage_integer", String.valueOf(percentage))
                    .put("l_group_code", room.getString("group"))
                    .put("l_ip_group_permit", room.getString("ip_permit"))
                    .put("l_flag_beacon_validation", room.getString("beacon_validation")));
        }
        return r;
    }

    // ---- seat actions ----

    private JSONObject extend(JSONObject user, String seatId, String token) throws JSONException {
        JSONObject refused = refused(user, token);
        if (refused != null) {
            return refused;
        }
        JSONObject seat = seatOf(user);
        if (seat == null || !seat.getString("id").equals(seatId)) {
            return status("1").put("l_communication_message", "연장할 수 있는 좌석이 없습니다.");
        }
        long stop = LCCommon.CalendarFromString(seat.getString("stop")).getTimeInMillis();
        // Adds to the current stop, not to now, so two calls with extend_minutes 120 move stop by
        // 240 minutes.
        seat.put("stop", time(stop + data.getLong("extend_minutes") * 60000));
        return status("0");
    }

    private JSONObject release(JSONObject user, String seatId) throws JSONException {
        JSONObject seat = seatOf(user);
        if (seat == null || !seat.getString("id").equals(seatId)) {
            return status("1").put("l_communication_message", "반납할 좌석이 없습니다.");
        }
        JSONArray seats = data.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) {
            // Compares by identity, so only the object seatOf found is removed.
            if (seats.getJSONObject(i) == seat) {
                seats.remove(i);
            }
        }
        user.put("before_seat_id", seat.getString("id"));
        return status("0");
    }

    private JSONObject wifiAction(JSONObject user, String wifi, String token) throws JSONException {
        JSONObject refused = refused(user, token);
        if (refused != null) {
            return refused;
        }
        JSONObject seat = seatOf(user);
        if (seat == null || !seat.getString("gateconfirm").equals("1")) {
            return status("1").put("l_communication_message", "도착인증할 좌석이 없습니다.");
        }
        // The network name is matched by searching for it in quotes inside the JSON text of the
        // wifi list.
        if (!data.getJSONArray("wifi").toString().contains("\"" + wifi + "\"")) {
            return status("1").put("l_communication_message", "도서관 Wi-Fi에 연결한 후 도착인증을 해 주세요.");
        }
        seat.put("gateconfirm", "0");
        return status("0");
    }

    private JSONObject groupWifiAction(JSONObject user, String groupCode) throws JSONException {
        JSONObject seat = seatOf(user);
        if (seat == null || !seat.getString("gateconfirm").equals("1") || !room(seat).getString("group").equals(groupCode)) {
            return new JSONObject().put("l_communication_task", "0").put("l_communication_message", "도착인증할 좌석이 없습니다.");
        }
        seat.put("gateconfirm", "0");
        return new JSONObject().put("l_communication_task", "wificonfirm")
                .put("l_communication_message", "Wi-Fi 도착인증되었습니다.");
    }

    private JSONObject token(String userId) throws JSONException {
        // Tokens are random UUIDs without dashes, kept in memory and never removed, so each stays
        // valid until the server stops. The user id is stored as sent, without decryption.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return new JSONObject().put("l_token", token);
    }

    /** Why a call that carries a token is refused, or null: unknown user, or a bad token while the flag is on. */
    private JSONObject refused(JSONObject user, String token) throws JSONException {
        if (user == null) {
            return status("1").put("l_communication_message", "이용자가 확인되지 않습니다.");
        }
        if (library().getString("g_clicker_l_flag_token_secure").equals("true")
                && !user.getString("id").equals(tokens.get(LC.GetSpongeDecryptString(token)))) {
            return status("1").put("l_communication_message", "인증 토큰이 올바르지 않습니다.");
        }
        return null;
    }

    private JSONObject beaconAction(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject refused = refused(user, p.get("Token"));
        if (refused != null) {
            // A refusal still reports status 0, the same value used for an unknown beacon, while a
            // found beacon gives 1.
            return refused.put("l_communication_status", "0");
        }
        String beaconId = p.get("Uid") + "-" + p.get("Major") + "-" + p.get("Minor");
        JSONObject beacon = find("beacons", "id", beaconId);
        if (beacon == null) {
            return status("0").put("l_communication_message", "등록되지 않은 비콘입니다.");
        }
        JSONObject r = status("1")
                .put("l_communication_beacon_id", beaconId)
                .put("l_communication_clicker_type", beacon.getString("type"))
                .put("l_communication_message", beacon.getString("message"));
        if (beacon.getString("type").equals("6")) {
            return r.put("l_communication_task", "0").put("l_communication_clicker_id", "").put("l_communication_clicker_roomname", "");
        }

        JSONObject room = find("rooms", "id", beacon.getString("room"));
        String group = room.getString("group");
        r.put("l_communication_clicker_group_code", group)
                .put("l_communication_clicker_group_roomname", beacon.getString("group_name"));
        JSONObject seat = seatOf(user);
        if (seat == null) {
            return r.put("l_communication_task", "g").put("l_communication_on_seat", "0")
                    .put("l_communication_clicker_id", room.getString("id"))
                    .put("l_communication_clicker_roomname", room.getString("name"));
        }
        r.put("l_communication_clicker_id", seat.getString("id"))
                .put("l_communication_clicker_roomname", room(seat).getString("name"));
        if (!room(seat).getString("group").equals(group)) {
            return r.put("l_communication_task", "gcc").put("l_communication_on_seat", "0")
                    .put("l_communication_message", "다른 열람실에 배정된 좌석이 있습니다.");
        }
        r.put("l_communication_on_seat", "1");
        if (seat.getString("gateconfirm").equals("1")) {
            seat.put("gateconfirm", "0");
            return r.put("l_communication_task", "1").put("l_communication_message", "비콘 도착인증되었습니다.");
        }
        return r.put("l_communication_task", "0");
    }

    // ---- phone registration and ID card ----

    private JSONObject account(String path, JSONObject user, String phoneUid) throws JSONException {
        JSONObject r = new JSONObject().put("libtechAccountErrorMessage", "null").put("libtechAccountProfileimage", "");
        if (user == null) {
            return r.put("libtechAccountSuccess", "0").put("libtechAccountLogon", "fail")
                    .put("libtechAccountErrorMessage", "이용자가 확인되지 않습니다.");
        }
        String registered = user.getString("phone_uid");
        if (path.endsWith("Signin")) {
            if (!registered.equals("") && !registered.equals(phoneUid)) {
                return r.put("libtechAccountLogon", "fail").put("libtechAccountErrorMessage", "다른 핸드폰에 사용등록되어 있습니다.");
            }
            user.put("phone_uid", phoneUid);
            registered = phoneUid;
            r.put("libtechAccountLogon", "ok").put("libtechAccountErrorMessage", "");
        } else if (path.endsWith("Signout")) {
            if (registered.equals("") || !registered.equals(phoneUid)) {
                return r.put("libtechAccountSuccess", "0").put("libtechAccountErrorMessage", "사용등록한 핸드폰에서만 중지신청이 가능합니다.");
            }
            user.put("phone_uid", "");
            return r.put("libtechAccountSuccess", "1").put("libtechAccountErrorMessage", "");
        }
        return r.put("libtechAccountSuccess", "1")
                .put("libtechAccountPhoneUid", registered)
                .put("libtechAccountPhoneValid", registered.equals(phoneUid) ? "1" : "0")
                .put("libtechAccountName", user.getString("name"))
                .put("libtechAccountNickname", user.getString("name"))
                .put("libtechAccountUserid", user.getString("id"))
                .put("libtechAccountUseridQr", user.getString("id") + "-" + System.currentTimeMillis() / 60000)
                .put("libtechAccountDepart", user.getString("depart"))
                .put("libtechAccountDepartName", user.getString("depart"))
                .put("libtechAccountPhoneNumber", user.getString("phone"))
                .put("libtechAccountEmail", user.getString("id") + "@university.example")
                .put("libtechAccountUrl", "")
                .put("libtechAccountSystemlevel", user.getString("level"))
                .put("libtechAccountUserlevel", user.getString("level"))
                .put("libtechAccountStatuscode", user.getString("status"))
                .put("libtechAccountStatusMessage", user.getString("status"))
                .put("libtechAccountFlagidcard", "true")
                .put("libtechAccountProfileimage", user.getString("profile"));
    }

    // ---- push ----

    private String pushService(Map<String, String> p) throws JSONException {
        JSONObject user = user(p.get("userid"));
        if (user == null) {
            return "fail";
        }
        user.put("push_id", p.get("pushid"));
        return "success";
    }

    private JSONObject pushMessages(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getString("user").equals(userId)) {
                list.put(new JSONObject().put("PushStringId", message.getString("id"))
                        .put("PushStringTitle", message.getString("title"))
                        .put("PushStringMessage", message.getString("message")));
            }
        }
        return new JSONObject().put("_MyPushData", list);
    }

    // ---- helpers ----

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("l_communication_status", status);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return p;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = ClickerServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no file " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
