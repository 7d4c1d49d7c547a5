/*
 * Keeps every account, home, room, device record, IR device, learned key and scene in memory maps,
 * so all of it is gone when the process ends, and answers the app's HTTP API paths (api) and TCP
 * frames (onFrame, onClose) from those maps. Requests and the synchronized hook methods run under
 * this object's lock. Delayed work, such as pushes, countdowns and scene steps, goes through
 * later, which runs it on one scheduler thread under the same lock. Users, homes, rooms, device
 * records, IR devices, scenes and scene entries all take their ids from the single counter nextId,
 * so none of these ids repeat. A push reaches a phone only if that user's login channel is still
 * active when the push is due.
 */
package standin;

import com.syrora.message.XhcMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.netty.channel.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's cloud: its accounts, homes, rooms, devices, remotes, learned keys and scenes,
 * kept in memory, and the answers to the app's requests computed from them (the HTTP API of
 * BaseValue.URL, and login, heartbeat and pushes over TCP). It also holds the simulated devices, the
 * update server's versions and the notice window. Every state change happens under this object's lock.
 */
final class Cloud {
    /** Frame of the stand-in IR hub's first contact with the cloud (JniLoader): body {"payload": text}. */
    static final int PROVISION_MODE = 23;
    static final int PROVISION_CMD = 7001;
    static final long CODE_LIFETIME = 5 * 60 * 1000;
    static final long QR_LIFETIME = 120 * 1000;
    /** Pushes to one phone leave at least this far apart, since the app handles each on its own thread. */
    static final long PUSH_GAP = 200;
    static final int MAX_SCENES = 50;

    interface Task {
        void run() throws Exception;
    }

    static final class User {
        int uId, uType;
        String uName, uPassword;
    }

    static final class Home {
        int homeId, creatorId;
        String homeName, homeAddr;
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
    }

    static final class Room {
        int roomId, homeId, roomType, roomDefaultType;
        String roomName;
    }

    /** The cloud's record of a device bound to a home. */
    static final class Plug {
        int iId, iType, homeId, roomId;
        String iSn, iName, iExtend;
        long bindingTime;
    }

    static final class IrDev {
        int irDeviceId, plugId, homeId, roomId, irDeviceType;
        String irDeviceName, irDeviceExtend, irState;
    }

    static final class Scene {
        int sceneId, homeId, sceneType, sceneControlType, sceneConditionType, sceneSwitch;
        String sceneName;
        List<JSONObject> actions = new ArrayList<>();
        List<JSONObject> conditions = new ArrayList<>();
    }

    private static final class Session {
        final Channel ch;
        final int userMode;

        Session(Channel ch, int userMode) {
            this.ch = ch;
            this.userMode = userMode;
        }

        int forwardMode() {
            return userMode == 1 ? 6 : 22;
        }
    }

    private final StandInServer server;
    final IrLibrary lib;
    private final JSONObject guide;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Random random = new Random();
    private int nextId = 1;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** uName -> {code, expiry}. */
    private final Map<String, long[]> codes = new HashMap<>();
    private final Set<Long> qrTimes = new HashSet<>();
    private final Map<Integer, Home> homes = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Plug> plugs = new LinkedHashMap<>();
    private final Map<Integer, IrDev> irDevs = new LinkedHashMap<>();
    private final Map<Integer, Scene> scenes = new LinkedHashMap<>();
    /** iSn -> remote_id -> key_id -> {keyName, extend}. */
    private final Map<String, Map<Integer, TreeMap<Integer, JSONObject>>> keys = new HashMap<>();
    private final Map<String, Integer> lastRemoteId = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Provisioning payload -> {time, hub} of the hub that answered it, so a repeated burst finds the same hub. */
    private final Map<String, Object[]> provisioned = new HashMap<>();
    boolean hubsPairing = true;
    /** product -> version held by the update server (empty: the devices' own). */
    final Map<String, String> versions = new HashMap<>();
    long[] notice;

    private final Map<Integer, Session> sessions = new HashMap<>();
    private final Map<Integer, Long> nextPush = new HashMap<>();

    Cloud(StandInServer server) throws Exception {
        this.server = server;
        this.lib = new IrLibrary(IrLibrary.load("irlib.json"));
        this.guide = IrLibrary.load("guide.json");
        for (String p : new String[]{"irplug", "irplugLite", "wifiplug", "acl"}) {
            versions.put(p, "1.0.0");
        }
    }

    void shutdown() {
        timer.shutdownNow();
    }

    /** Runs task under the lock after ms milliseconds. */
    ScheduledFuture<?> later(long ms, final Task task) {
        return timer.schedule(new Runnable() {
            public void run() {
                synchronized (Cloud.this) {
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    byte[] fetch(String url) {
        return server.fetch(url);
    }

    // ---------------------------------------------------------------- TCP

    synchronized void onFrame(Channel ch, XhcMessage m) {
        try {
            JSONObject req = new JSONObject(m.data);
            JSONObject r = new JSONObject();
            if (m.cmd == 1521) {
                User u = userByName(req.optString("uName"));
                if (u == null) {
                    r.put("result", 53);
                } else if (!u.uPassword.equals(req.optString("uPassword"))) {
                    r.put("result", 54);
                } else {
                    sessions.put(u.uId, new Session(ch, m.modeID));
                    r.put("result", 0).put("user", new JSONObject().put("uId", u.uId).put("uName", u.uName)
                            .put("uPassword", u.uPassword).put("uType", u.uType).toString());
                }
            } else if (m.cmd == 1522) {
                User u = userByName(req.optString("uName"));
                if (u != null && sessions.containsKey(u.uId) && sessions.get(u.uId).ch == ch) {
                    sessions.remove(u.uId);
                }
                r.put("result", 0);
            } else if (m.cmd == 9500) {
                Calendar c = Calendar.getInstance();
                r.put("time", new JSONObject().put("year", c.get(Calendar.YEAR)).put("month", c.get(Calendar.MONTH) + 1)
                        .put("day", c.get(Calendar.DAY_OF_MONTH)).put("hour", c.get(Calendar.HOUR_OF_DAY))
                        .put("minute", c.get(Calendar.MINUTE)).put("second", c.get(Calendar.SECOND)).toString());
            } else if (m.modeID == PROVISION_MODE && m.cmd == PROVISION_CMD) {
                r = provision(req.optString("payload"));
            } else {
                return;
            }
            send(ch, m.modeID, m.cmd, r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void onClose(Channel ch) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().ch == ch) {
                it.remove();
            }
        }
    }

    private static void send(Channel ch, int modeID, int cmd, JSONObject body) throws JSONException {
        body.put("modeID", modeID).put("cmd", cmd);
        XhcMessage x = new XhcMessage();
        x.modeID = modeID;
        x.cmd = cmd;
        x.data = body.toString();
        ch.writeAndFlush(x);
    }

    /** Pushes cmd 6561 to the phone of user uId, if it is logged in. */
    private void push(final int uId, final JSONObject body, long delay) {
        long now = System.currentTimeMillis();
        Long next = nextPush.get(uId);
        long at = Math.max(now + delay, next == null ? 0 : next);
        nextPush.put(uId, at + PUSH_GAP);
        later(at - now, new Task() {
            public void run() throws JSONException {
                Session s = sessions.get(uId);
                if (s != null && s.ch.isActive()) {
                    send(s.ch, s.forwardMode(), 6561, body);
                }
            }
        });
    }

    /** A device's answer to a command that the phone of uId forwarded. */
    void answer(Device d, int uId, JSONObject data, boolean withResult) throws JSONException {
        JSONObject body = new JSONObject();
        User u = users.get(uId);
        body.put("from", d.sn).put("to", u == null ? "" : u.uName);
        if (withResult) {
            body.put("result", 0);
        }
        body.put("data", data.toString());
        push(uId, body, PUSH_GAP);
    }

    /** A report of a device to every member of its home. */
    void report(Device d, JSONObject data) throws JSONException {
        Plug p = plugBySn(d.sn);
        if (p == null || !homes.containsKey(p.homeId)) {
            return;
        }
        for (int uId : homes.get(p.homeId).members) {
            push(uId, new JSONObject().put("from", d.sn).put("data", data.toString()), PUSH_GAP);
        }
    }

    /** The stand-in hub's first contact: the provisioning payload the phone built, as the hub heard it. */
    private JSONObject provision(String payload) throws JSONException {
        int type, homeId, userId, roomId;
        String p = payload.trim();
        if (p.startsWith("{")) {
            // The JSON form is only sent for IirPower hubs (AddIirTipDevFragment.addIir).
            JSONObject j = new JSONObject(p);
            type = 6;
            homeId = j.optInt("home_id");
            userId = j.optInt("user_id");
            roomId = j.optInt("room_id");
        } else {
            byte[] b = Base64.getMimeDecoder().decode(p);
            if (b.length != 24 || (b[0] & 0xFF) != 0xAA) {
                return new JSONObject().put("result", 1);
            }
            ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            type = b[6] & 0xFF;
            homeId = buf.getInt(8);
            userId = buf.getInt(12);
            roomId = buf.getInt(20);
        }
        Home h = homes.get(homeId);
        if (!hubsPairing || type < 6 || type > 9 || h == null || !h.members.contains(userId)) {
            return new JSONObject().put("result", 1);
        }
        Room room = rooms.get(roomId);
        if (room == null || room.homeId != homeId) {
            room = defaultRoom(homeId);
        }
        Object[] seen = provisioned.get(p);
        Device d = seen != null && System.currentTimeMillis() - (Long) seen[0] < QR_LIFETIME ? (Device) seen[1] : null;
        if (d == null || plugBySn(d.sn) == null) {
            // The serial is made up here from nextId and a random offset, not read from any
            // hardware. For example, nextId 3 and an offset of 10 give 3 * 7919 + 10 = 23767,
            // formatted as "5A0000005CD7".
            String sn = String.format("5A%010X", (long) nextId * 7919 + random.nextInt(7919));
            d = new Device(this, sn, type, versions.get(type == 8 || type == 9 ? "irplugLite" : "irplug"));
            d.online = true;
            devices.put(sn, d);
            Plug plug = new Plug();
            plug.iId = nextId++;
            plug.iSn = sn;
            plug.iType = type;
            plug.iName = "IR hub " + sn.substring(sn.length() - 4);
            plug.homeId = homeId;
            plug.roomId = room.roomId;
            plug.iExtend = "{}";
            plug.bindingTime = System.currentTimeMillis();
            plugs.put(plug.iId, plug);
            provisioned.put(p, new Object[]{System.currentTimeMillis(), d});
        }
        push(userId, onlineReport(d), PUSH_GAP);
        return new JSONObject().put("result", 0).put("iSn", d.sn);
    }

    /** The push telling a phone that a hub came online. */
    private JSONObject onlineReport(Device d) throws JSONException {
        Plug p = plugBySn(d.sn);
        JSONObject data = new JSONObject().put("iIsOnline", 1).put("iId", p.iId).put("iName", p.iName)
                .put("iType", p.iType).put("iSn", p.iSn).put("iVersion", d.version).put("roomId", p.roomId);
        return new JSONObject().put("message_type", "report").put("from", d.sn).put("data", data.toString());
    }

    // ---------------------------------------------------------------- hooks

    synchronized String lastCode(String account) {
        long[] c = codes.get(account);
        return c == null ? null : String.valueOf(c[0]);
    }

    synchronized void expireCode(String account) {
        long[] c = codes.get(account);
        if (c != null) {
            c[1] = System.currentTimeMillis() - 1;
        }
    }

    synchronized String pairingMode(String bssid, int type) throws JSONException {
        String sn = bssid.replace(":", "").toLowerCase();
        Device d = devices.get(sn);
        if (d == null || d.type != type) {
            // A device that is not yet known, or is known under another type, is made on the spot
            // for the BSSID the phone gives. Its version comes from versions, the update server's
            // map.
            d = new Device(this, sn, type, versions.get(type == 0x21 ? "wifiplug" : "acl"));
            devices.put(sn, d);
        }
        d.pairing = true;
        d.online = false;
        return sn;
    }

    /** The Wi-Fi devices in pairing mode take the credentials the phone sends and join the cloud. */
    synchronized JSONArray esptouch(String ssid) throws JSONException {
        JSONArray joined = new JSONArray();
        for (Device d : devices.values()) {
            if (d.pairing) {
                d.pairing = false;
                d.online = true;
                d.ssid = ssid;
                // Every device that joins reports the loopback address as its IP, whatever network
                // the phone is on.
                joined.put(new JSONObject().put("bssid", d.sn).put("ip", "127.0.0.1"));
            }
        }
        return joined;
    }

    private List<Device> hubs(String sn) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.isHub() && (sn == null || d.sn.equals(sn))) {
                out.add(d);
            }
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("no hub " + sn);
        }
        return out;
    }

    synchronized void arm(String sn, String result, int deviceId, String mKeyfile, int keyId) throws JSONException {
        IrLibrary.Key key = null;
        if (mKeyfile != null) {
            key = lib.key(deviceId, mKeyfile, keyId);
            if (key == null) {
                throw new IllegalArgumentException("no key " + keyId + " of remote " + deviceId + "/" + mKeyfile);
            }
        }
        for (Device d : hubs(sn)) {
            d.arm(result, key);
        }
    }

    synchronized void setSensor(String sn, String temperature, int humidity) throws JSONException {
        Device d = device(sn);
        d.temperature = temperature;
        d.humidity = humidity;
        if (d.type == 0x22) {
            d.airInfo.put("tempr", (int) Math.floor(Double.parseDouble(temperature))).put("humity", humidity);
            report(d, d.stateReport());
        } else {
            report(d, new JSONObject().put("msg_type", "device_control").put("command", "report")
                    .put("result", "success").put("dev_state", d.devState()));
        }
    }

    synchronized void setAirInfo(String sn, int pm25, int co2, int methanal, int airQuality) throws JSONException {
        Device d = device(sn);
        d.airInfo.put("pm25", pm25).put("co2", co2).put("methanal", methanal).put("airQuality", airQuality);
        report(d, d.stateReport());
    }

    synchronized void setOnline(String sn, boolean online) throws JSONException {
        Device d = device(sn);
        d.online = online;
        Plug p = plugBySn(sn);
        if (online && p != null && d.isHub()) {
            for (int uId : homes.get(p.homeId).members) {
                push(uId, onlineReport(d), PUSH_GAP);
            }
        } else if (online) {
            report(d, d.stateReport());
        }
    }

    private Device device(String sn) {
        Device d = devices.get(sn);
        if (d == null) {
            throw new IllegalArgumentException("no device " + sn);
        }
        return d;
    }

    synchronized JSONArray deviceList() throws JSONException {
        JSONArray out = new JSONArray();
        for (Device d : devices.values()) {
            Plug p = plugBySn(d.sn);
            out.put(new JSONObject().put("iSn", d.sn).put("iType", d.type).put("iVersion", d.version)
                    .put("online", d.online).put("pairing", d.pairing).put("busy", d.busy())
                    .put("iId", p == null ? 0 : p.iId).put("homeId", p == null ? 0 : p.homeId)
                    .put("iExtend", p == null ? "" : p.iExtend)
                    .put("codeFiles", new JSONArray(d.codeFiles.keySet()))
                    .put("customRemotes", new JSONArray(d.customRemotes.keySet()))
                    .put("learned", learnedJson(d)).put("sent", new JSONArray(d.sent))
                    .put("iState", d.isHub() ? d.devState() : d.iState()));
        }
        return out;
    }

    private static JSONObject learnedJson(Device d) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<Integer, TreeMap<Integer, String>> e : d.learned.entrySet()) {
            JSONObject k = new JSONObject();
            for (Map.Entry<Integer, String> key : e.getValue().entrySet()) {
                k.put(String.valueOf(key.getKey()), key.getValue());
            }
            o.put(String.valueOf(e.getKey()), k);
        }
        return o;
    }

    synchronized JSONArray feedbackList() {
        return new JSONArray(feedback);
    }

    // ---------------------------------------------------------------- HTTP API

    /** Answers a request of the cloud API at path, or returns null when there is no such path. */
    synchronized JSONObject api(String path, JSONObject q, String base) throws Exception {
        JSONObject r = new JSONObject().put("cmd", q.optInt("cmd")).put("modeID", q.optInt("modeID"));
        int result;
        switch (path) {
            case "/user/identifycode": result = getCode(q); break;
            case "/user/checkCode": result = checkCode(q.optString("uName"), q.optInt("checkCode")); break;
            case "/user/resigste": result = register(q); break;
            case "/user/findPwd": result = findPwd(q, r); break;
            case "/user/updatePwd": result = updatePwd(q, r); break;
            case "/user/qrcodeTime": result = qrcodeTime(r); break;
            case "/document/getTitle": return r.put("result", guide(base));
            case "/home/add":
            case "/home/addList": result = addHome(q); break;
            case "/home/edit": result = editHome(q, r); break;
            case "/home/delete": result = deleteHome(q, r); break;
            case "/home/list": result = listHomes(q, r); break;
            case "/home/queryHomeById": result = queryHome(q, r); break;
            case "/home/addUserToHome": result = addUserToHome(q); break;
            case "/home/queryRoomByHomeId":
            case "/room/queryRoom": result = listRooms(q, r); break;
            case "/home/queryUserByHomeId": result = listUsers(q, r); break;
            case "/room/add": result = addRoom(q, r); break;
            case "/room/update": result = updateRoom(q, r); break;
            case "/room/delete": result = deleteRoom(q, r); break;
            case "/irPlug/update": result = updatePlug(q, r); break;
            case "/irPlug/delete": result = deletePlug(q); break;
            case "/irPlug/queryIrPlugByHomeId": result = homeHasPlug(q); break;
            case "/irPlug/queryIrPlug": result = sensorPlugs(q, r); break;
            case "/irPlug/queryIrPlugByRoomIdAndiType": result = plugsByRoomAndType(q, r); break;
            case "/irPlug/queryDetail": result = detail(q, r); break;
            case "/irPlug/wifiIrplugUpdate": result = wifiUpgrade(q); break;
            case "/irDevice/add": result = addIrDev(q, r); break;
            case "/irDevice/update": result = updateIrDev(q, r); break;
            case "/irDevice/delete": result = deleteIrDev(q, r); break;
            case "/irDevice/queryDeviceByRoomId": result = devicesOfRoom(q, r); break;
            case "/irDevice/queryDeviceByIrPlugId": result = remotesOfPlug(q, r); break;
            case "/irDevice/queryDeviceState": result = irState(q, r); break;
            case "/irDevice/dataForwarding": result = forward(q); break;
            case "/device/adv": result = addWifiDevice(q, r); break;
            case "/host/control": result = hostControl(q, r); break;
            case "/irDeviceKey/getRemoteId": result = remoteId(q, r); break;
            case "/irDeviceKey/addDeviceKey": result = addKey(q); break;
            case "/irDeviceKey/queryDeviceKey": result = queryKeys(q, r); break;
            case "/irDeviceKey/deleteDeviceKey": result = deleteKeys(q); break;
            case "/scene/add": result = saveScene(q, r, null); break;
            case "/scene/update": result = saveScene(q, r, scenes.get(q.optInt("sceneId"))); break;
            case "/scene/querySceneByHomeId": result = listScenes(q, r); break;
            case "/scene/querySceneBySceneId": result = queryScene(q, r); break;
            case "/scene/delete": result = deleteScene(q, r); break;
            case "/control/manualScene": result = runScene(q); break;
            case "/scene/updateSceneState": result = switchScene(q); break;
            case "/feedback/add": result = addFeedback(q); break;
            case "/telecommunications/queryChName":
                r.put("chNames", lib.channels(q.optString("areaNo")).toString());
                result = 0;
                break;
            default:
                return null;
        }
        return r.put("result", result);
    }

    // ---- accounts

    private User userByName(String name) {
        for (User u : users.values()) {
            if (u.uName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private int getCode(JSONObject q) {
        String name = q.optString("uName");
        boolean known = userByName(name) != null;
        if (q.optInt("uCodeType") == 0 && known) {
            return 50;
        }
        if (q.optInt("uCodeType") == 1 && !known) {
            return 68;
        }
        // Six digits with no leading zero, since the app reads the code back with parseInt.
        long code = 100000 + random.nextInt(900000);
        codes.put(name, new long[]{code, System.currentTimeMillis() + CODE_LIFETIME});
        // No SMS or e-mail is sent. The code is only printed to standard output, with the channel
        // it would have used, and lastCode can read it back.
        System.out.println("[stand-in] verification code for " + name + " (" + (q.optInt("uType") == 1 ? "SMS" : "e-mail")
                + "): " + code);
        return 0;
    }

    private int checkCode(String name, int code) {
        long[] c = codes.get(name);
        if (c == null || c[0] != code) {
            return 51;
        }
        return System.currentTimeMillis() > c[1] ? 52 : 0;
    }

    private int register(JSONObject q) throws JSONException {
        String name = q.optString("uName");
        if (userByName(name) != null) {
            return 50;
        }
        int check = checkCode(name, q.optInt("checkCode"));
        if (check != 0) {
            return check;
        }
        codes.remove(name);
        User u = new User();
        u.uId = nextId++;
        u.uName = name;
        u.uPassword = q.optString("uPassword");
        u.uType = q.optInt("uType");
        users.put(u.uId, u);
        // A new account starts with a home and its default room, under the names the app translates.
        newHome(u.uId, "我的家庭", "", new JSONArray());
        return 0;
    }

    private int findPwd(JSONObject q, JSONObject r) throws JSONException {
        User u = userByName(q.optString("uName"));
        if (u == null) {
            return 68;
        }
        int check = checkCode(u.uName, q.optInt("checkCode"));
        if (check != 0) {
            return check;
        }
        codes.remove(u.uName);
        u.uPassword = q.optString("uPassword");
        r.put("uName", u.uName).put("uPassword", u.uPassword);
        return 0;
    }

    private int updatePwd(JSONObject q, JSONObject r) throws JSONException {
        User u = userByName(q.optString("uName"));
        if (u == null) {
            return 68;
        }
        if (!u.uPassword.equals(q.optString("uOldPassword"))) {
            return 2;
        }
        u.uPassword = q.optString("uPassword");
        r.put("uName", u.uName).put("uPassword", u.uPassword);
        return 0;
    }

    private int qrcodeTime(JSONObject r) throws JSONException {
        long t = System.currentTimeMillis();
        while (qrTimes.contains(t)) {
            t++;
        }
        qrTimes.add(t);
        r.put("time", t);
        return 0;
    }

    private String guide(String base) throws JSONException {
        JSONArray sections = new JSONArray(guide.getJSONArray("user_guide").toString());
        for (int i = 0; i < sections.length(); i++) {
            JSONArray content = sections.getJSONObject(i).getJSONArray("content");
            for (int j = 0; j < content.length(); j++) {
                JSONObject e = content.getJSONObject(j);
                int id = (Integer) e.remove("id");
                e.remove("text");
                e.remove("text_en");
                e.put("url", base + "/document/page?id=" + id + "&lang=zh").put("url_en", base + "/document/page?id=" + id + "&lang=en");
            }
        }
        return new JSONObject().put("user_guide", sections).toString();
    }

    /** GET /document/page: a guide entry's text as a page, or null. */
    synchronized String guidePage(int id, boolean en) throws JSONException {
        JSONArray sections = guide.getJSONArray("user_guide");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray content = sections.getJSONObject(i).getJSONArray("content");
            for (int j = 0; j < content.length(); j++) {
                JSONObject e = content.getJSONObject(j);
                if (e.getInt("id") == id) {
                    return "<html><head><meta charset=\"utf-8\"><title>" + e.getString(en ? "title_en" : "title")
                            + "</title></head><body><h3>" + e.getString(en ? "title_en" : "title") + "</h3><p>"
                            + e.getString(en ? "text_en" : "text") + "</p></body></html>";
                }
            }
        }
        return null;
    }

    /** GET of a path under the guide's "pages" (the privacy policy and user agreement): the page, or null. */
    synchronized String page(String path) throws JSONException {
        JSONObject e = guide.getJSONObject("pages").optJSONObject(path);
        return e == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + e.getString("title")
                + "</title></head><body><h3>" + e.getString("title") + "</h3><p>" + e.getString("text") + "</p></body></html>";
    }

    // ---- homes and rooms

    private boolean homeNameTaken(int uId, String name, int exceptHome) {
        for (Home h : homes.values()) {
            if (h.homeId != exceptHome && h.members.contains(uId) && h.homeName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private Home newHome(int uId, String name, String addr, JSONArray roomList) throws JSONException {
        Home h = new Home();
        h.homeId = nextId++;
        h.homeName = name;
        h.homeAddr = addr;
        h.creatorId = uId;
        h.members.add(uId);
        homes.put(h.homeId, h);
        newRoom(h.homeId, "默认房间", 0, 0);
        for (int i = 0; i < roomList.length(); i++) {
            JSONObject o = roomList.getJSONObject(i);
            newRoom(h.homeId, o.optString("roomName"), o.optInt("roomType"), 1);
        }
        return h;
    }

    private Room newRoom(int homeId, String name, int type, int defaultType) {
        Room r = new Room();
        r.roomId = nextId++;
        r.homeId = homeId;
        r.roomName = name;
        r.roomType = type;
        r.roomDefaultType = defaultType;
        rooms.put(r.roomId, r);
        return r;
    }

    private Room defaultRoom(int homeId) {
        for (Room r : rooms.values()) {
            if (r.homeId == homeId && r.roomDefaultType == 0) {
                return r;
            }
        }
        return null;
    }

    private int addHome(JSONObject q) throws JSONException {
        int uId = q.optInt("uId");
        String name = q.optString("homeName");
        if (!users.containsKey(uId) || name.isEmpty()) {
            return 1;
        }
        JSONArray list = new JSONArray(q.optString("rooms", "[]"));
        Set<String> names = new HashSet<>();
        names.add("默认房间");
        for (int i = 0; i < list.length(); i++) {
            if (!names.add(list.getJSONObject(i).optString("roomName"))) {
                return 62;
            }
        }
        if (homeNameTaken(uId, name, 0)) {
            return 62;
        }
        newHome(uId, name, q.optString("homeAddr"), list);
        return 0;
    }

    private Home memberHome(JSONObject q) {
        Home h = homes.get(q.optInt("homeId"));
        return h != null && h.members.contains(q.optInt("uId")) ? h : null;
    }

    private JSONObject homeJson(Home h) throws JSONException {
        return new JSONObject().put("homeId", h.homeId).put("homeName", h.homeName).put("homeAddr", h.homeAddr)
                .put("creatorId", h.creatorId).put("homeType", 0);
    }

    private int editHome(JSONObject q, JSONObject r) throws JSONException {
        Home h = memberHome(q);
        String name = q.optString("homeName");
        if (h == null || name.isEmpty()) {
            return 1;
        }
        if (homeNameTaken(q.optInt("uId"), name, h.homeId)) {
            return 62;
        }
        h.homeName = name;
        r.put("homeId", h.homeId).put("homeName", name);
        return 0;
    }

    private int deleteHome(JSONObject q, JSONObject r) throws Exception {
        int uId = q.optInt("uId");
        Home h = memberHome(q);
        r.put("uId", uId).put("homeId", q.optInt("homeId"));
        if (h == null) {
            return 1;
        }
        if (uId != h.creatorId) {
            h.members.remove(uId);
            return 0;
        }
        boolean hasDevices = false;
        for (Plug p : plugs.values()) {
            hasDevices |= p.homeId == h.homeId;
        }
        // The creator's delete takes the home from every member: it is confirmed first when others
        // share it or it holds devices.
        if (q.optInt("type") == 0 && (h.members.size() > 1 || hasDevices)) {
            return 64;
        }
        removeHome(h);
        return 0;
    }

    private void removeHome(Home h) throws Exception {
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.homeId == h.homeId) {
                removeRoom(room);
            }
        }
        for (Iterator<Scene> it = scenes.values().iterator(); it.hasNext(); ) {
            if (it.next().homeId == h.homeId) {
                it.remove();
            }
        }
        homes.remove(h.homeId);
    }

    private int listHomes(JSONObject q, JSONObject r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Home h : homes.values()) {
            if (h.members.contains(q.optInt("uId"))) {
                list.put(homeJson(h));
            }
        }
        r.put("homes", list.toString());
        return 0;
    }

    private int queryHome(JSONObject q, JSONObject r) throws JSONException {
        Home h = memberHome(q);
        if (h == null) {
            return 1;
        }
        r.put("home", homeJson(h).toString());
        return 0;
    }

    private int addUserToHome(JSONObject q) {
        Home h = homes.get(q.optInt("homeId"));
        int uId = q.optInt("uId");
        long t = q.optLong("qrcodeTime");
        if (h == null || !users.containsKey(uId) || !h.members.contains(q.optInt("creatorId"))
                || !qrTimes.contains(t) || System.currentTimeMillis() - t > QR_LIFETIME) {
            return 1;
        }
        if (h.members.contains(uId)) {
            return 3;
        }
        h.members.add(uId);
        return 0;
    }

    private JSONObject roomJson(Room room) throws JSONException {
        return new JSONObject().put("roomId", room.roomId).put("roomName", room.roomName).put("roomType", room.roomType)
                .put("homeId", room.homeId).put("showRight", 0).put("igLight", 0).put("roomDefaultType", room.roomDefaultType);
    }

    private int listRooms(JSONObject q, JSONObject r) throws JSONException {
        Home h = memberHome(q);
        r.put("homeId", q.optInt("homeId"));
        if (h == null) {
            return 65;
        }
        JSONArray list = new JSONArray();
        for (Room room : rooms.values()) {
            if (room.homeId == h.homeId && room.roomDefaultType == 0) {
                list.put(roomJson(room));
            }
        }
        for (Room room : rooms.values()) {
            if (room.homeId == h.homeId && room.roomDefaultType != 0) {
                list.put(roomJson(room));
            }
        }
        r.put("roomes", list.toString());
        return 0;
    }

    private int listUsers(JSONObject q, JSONObject r) throws JSONException {
        Home h = memberHome(q);
        if (h == null) {
            return 1;
        }
        JSONArray list = new JSONArray();
        for (int uId : h.members) {
            list.put(new JSONObject().put("uId", uId).put("uName", users.get(uId).uName).put("homeId", h.homeId)
                    .put("version", 1));
        }
        r.put("users", list.toString());
        return 0;
    }

    private boolean roomNameTaken(int homeId, String name, int exceptRoom) {
        for (Room room : rooms.values()) {
            if (room.homeId == homeId && room.roomId != exceptRoom && room.roomName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private int addRoom(JSONObject q, JSONObject r) throws JSONException {
        Home h = memberHome(q);
        String name = q.optString("roomName");
        if (h == null || name.isEmpty()) {
            return 1;
        }
        if (roomNameTaken(h.homeId, name, 0)) {
            return 62;
        }
        r.put("roomId", newRoom(h.homeId, name, q.optInt("roomType"), 1).roomId);
        return 0;
    }

    private int updateRoom(JSONObject q, JSONObject r) throws JSONException {
        Room room = rooms.get(q.optInt("roomId"));
        String name = q.optString("roomName");
        r.put("roomId", q.optInt("roomId"));
        if (room == null || memberHome(q) == null || room.homeId != q.optInt("homeId") || name.isEmpty()) {
            return 1;
        }
        if (roomNameTaken(room.homeId, name, room.roomId)) {
            return 62;
        }
        room.roomName = name;
        room.roomType = q.optInt("roomType");
        return 0;
    }

    private int deleteRoom(JSONObject q, JSONObject r) throws Exception {
        Room room = rooms.get(q.optInt("roomId"));
        r.put("roomId", q.optInt("roomId"));
        if (room == null || memberHome(q) == null || room.homeId != q.optInt("homeId") || room.roomDefaultType == 0) {
            return 1;
        }
        // Scenes and timers may act on the room's devices, which go with it: that is confirmed first.
        if (q.optInt("type") == 0 && !devicesOfRoom(room.roomId).isEmpty()) {
            return 70;
        }
        removeRoom(room);
        return 0;
    }

    private void removeRoom(Room room) throws Exception {
        for (Plug p : new ArrayList<>(plugs.values())) {
            if (p.roomId == room.roomId) {
                removePlug(p);
            }
        }
        for (IrDev d : new ArrayList<>(irDevs.values())) {
            if (d.roomId == room.roomId) {
                removeIrDev(d);
            }
        }
        rooms.remove(room.roomId);
    }

    // ---- devices

    private Plug plugBySn(String sn) {
        for (Plug p : plugs.values()) {
            if (p.iSn.equals(sn)) {
                return p;
            }
        }
        return null;
    }

    private boolean deviceNameTaken(int homeId, String name, int exceptPlug, int exceptIrDev) {
        for (Plug p : plugs.values()) {
            if (p.homeId == homeId && p.iId != exceptPlug && p.iName.equals(name)) {
                return true;
            }
        }
        for (IrDev d : irDevs.values()) {
            if (d.homeId == homeId && d.irDeviceId != exceptIrDev && d.irDeviceName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private String roomName(int roomId) {
        Room room = rooms.get(roomId);
        return room == null ? "" : room.roomName;
    }

    /** A device record as DeviceInfoModel reads it. */
    private JSONObject plugJson(Plug p) throws JSONException {
        Device d = devices.get(p.iSn);
        return new JSONObject().put("iId", p.iId).put("irPlugId", p.iId).put("iName", p.iName).put("irPlugName", p.iName)
                .put("iSn", p.iSn).put("iType", p.iType).put("irType", p.iType).put("iState", d.isHub() ? "{}" : d.iState())
                .put("iExtend", p.iExtend).put("iIsOnline", d.online ? 1 : 0).put("iVersion", d.version)
                .put("homeId", p.homeId).put("roomId", p.roomId).put("roomName", roomName(p.roomId));
    }

    /** A remote as DeviceInfoModel reads it: its own id, name, type and extend, and its hub's. */
    private JSONObject irDevJson(IrDev r) throws JSONException {
        Plug p = plugs.get(r.plugId);
        Device d = devices.get(p.iSn);
        return new JSONObject().put("iId", r.irDeviceId).put("irPlugId", p.iId).put("iName", r.irDeviceName)
                .put("irPlugName", p.iName).put("iSn", p.iSn).put("iType", r.irDeviceType).put("irType", p.iType)
                .put("iState", r.irState).put("iExtend", r.irDeviceExtend).put("iIsOnline", d.online ? 1 : 0)
                .put("iVersion", d.version).put("homeId", r.homeId).put("roomId", r.roomId)
                .put("roomName", roomName(r.roomId));
    }

    private List<JSONObject> devicesOfRoom(int roomId) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (Plug p : plugs.values()) {
            if (p.roomId == roomId) {
                all.add(plugJson(p));
            }
        }
        for (IrDev d : irDevs.values()) {
            if (d.roomId == roomId) {
                all.add(irDevJson(d));
            }
        }
        return all;
    }

    private int devicesOfRoom(JSONObject q, JSONObject r) throws JSONException {
        int roomId = q.optInt("roomId"), offset = q.optInt("offset"), pageSize = q.optInt("pageSize");
        r.put("roomId", roomId).put("offset", offset).put("pageSize", pageSize);
        if (!rooms.containsKey(roomId)) {
            return 1;
        }
        List<JSONObject> all = devicesOfRoom(roomId);
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + pageSize; i++) {
            page.put(all.get(i));
        }
        r.put("count", all.size()).put("deviceList", page.toString());
        return 0;
    }

    private int updatePlug(JSONObject q, JSONObject r) throws JSONException {
        Plug p = plugs.get(q.optInt("iId"));
        String name = q.optString("iName");
        Room room = rooms.get(q.optInt("roomId"));
        if (p == null || name.isEmpty() || room == null || room.homeId != p.homeId) {
            return 1;
        }
        if (deviceNameTaken(p.homeId, name, p.iId, 0)) {
            return 62;
        }
        p.iName = name;
        p.roomId = room.roomId;
        if (q.has("iExtend")) {
            p.iExtend = q.optString("iExtend");
        }
        r.put("iId", p.iId).put("iName", name);
        return 0;
    }

    private int deletePlug(JSONObject q) throws Exception {
        Plug p = plugs.get(q.optInt("iId"));
        if (p == null) {
            return 1;
        }
        removePlug(p);
        return 0;
    }

    private void removePlug(Plug p) throws Exception {
        for (IrDev d : new ArrayList<>(irDevs.values())) {
            if (d.plugId == p.iId) {
                removeIrDev(d);
            }
        }
        removeFromScenes(p.iId, true);
        plugs.remove(p.iId);
        keys.remove(p.iSn);
        lastRemoteId.remove(p.iSn);
        devices.get(p.iSn).reset();
    }

    private void removeFromScenes(int id, boolean plug) {
        for (Scene s : scenes.values()) {
            for (Iterator<JSONObject> it = s.actions.iterator(); it.hasNext(); ) {
                JSONObject a = it.next();
                int t = a.optInt("remoteType");
                if (a.optInt("deviceId") == id && (t == 0x21 || t == 0x22) == plug) {
                    it.remove();
                }
            }
            for (Iterator<JSONObject> it = s.conditions.iterator(); it.hasNext(); ) {
                if (plug && it.next().optInt("deviceId") == id) {
                    it.remove();
                }
            }
        }
    }

    private int homeHasPlug(JSONObject q) {
        for (Plug p : plugs.values()) {
            if (p.homeId == q.optInt("homeId")) {
                return 0;
            }
        }
        return 73;
    }

    private int sensorPlugs(JSONObject q, JSONObject r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Plug p : plugs.values()) {
            if (p.homeId == q.optInt("homeId") && devices.get(p.iSn).hasSensors()) {
                list.put(new JSONObject().put("iId", p.iId).put("iName", p.iName).put("iType", p.iType).put("sn", p.iSn));
            }
        }
        r.put("list", list.toString());
        return 0;
    }

    private int plugsByRoomAndType(JSONObject q, JSONObject r) throws JSONException {
        long since = q.has("bindingTime") ? Long.parseLong(q.optString("bindingTime")) : 0;
        JSONArray list = new JSONArray();
        for (Plug p : plugs.values()) {
            if (p.homeId == q.optInt("homeId") && p.roomId == q.optInt("roomId") && p.iType == q.optInt("uRegType")
                    && p.bindingTime >= since) {
                list.put(new JSONObject().put("iId", p.iId).put("iName", p.iName).put("iType", p.iType)
                        .put("iSn", p.iSn).put("iVersion", devices.get(p.iSn).version).put("roomId", p.roomId));
            }
        }
        r.put("IrPlugs", list.toString());
        return 0;
    }

    private int detail(JSONObject q, JSONObject r) throws JSONException {
        Plug p = plugs.get(q.optInt("iId"));
        if (p == null) {
            return 1;
        }
        r.put("deviceInfo", plugJson(p).toString());
        return 0;
    }

    private int wifiUpgrade(JSONObject q) throws JSONException {
        Plug p = plugBySn(q.optString("sn"));
        if (p == null) {
            return 67;
        }
        Device d = devices.get(p.iSn);
        if (!d.online) {
            return 66;
        }
        return d.upgradeWifi(q.optString("path")) ? 0 : 1;
    }

    private int addIrDev(JSONObject q, JSONObject r) throws JSONException {
        Plug p = plugs.get(q.optInt("iId"));
        String name = q.optString("irDeviceName");
        Room room = rooms.get(q.optInt("roomId"));
        if (p == null || name.isEmpty() || room == null || room.homeId != p.homeId) {
            return 1;
        }
        if (deviceNameTaken(p.homeId, name, 0, 0)) {
            return 62;
        }
        IrDev d = new IrDev();
        d.irDeviceId = nextId++;
        d.plugId = p.iId;
        d.homeId = p.homeId;
        d.roomId = room.roomId;
        d.irDeviceName = name;
        d.irDeviceType = q.optInt("irDeviceType");
        d.irDeviceExtend = q.optString("irDeviceExtend", "{}");
        // An air conditioner starts at 25 degrees (ctemp is degrees - 16), cooling, automatic fan.
        d.irState = new JSONObject().put("ctemp", 9).put("cmode", 1).put("cwind", 0).toString();
        irDevs.put(d.irDeviceId, d);
        r.put("irDevice", new JSONObject().put("irDeviceId", d.irDeviceId).put("irDeviceName", name)
                .put("irDeviceType", d.irDeviceType).put("irPlugIId", p.iId)
                .put("irCodeLibraryType", new JSONObject(d.irDeviceExtend).has("remote_id") ? 1 : 0).toString());
        return 0;
    }

    private int updateIrDev(JSONObject q, JSONObject r) throws JSONException {
        IrDev d = irDevs.get(q.optInt("irDeviceId"));
        String name = q.optString("irDeviceName");
        if (d == null || name.isEmpty()) {
            return 1;
        }
        if (deviceNameTaken(d.homeId, name, 0, d.irDeviceId)) {
            return 62;
        }
        d.irDeviceName = name;
        Room room = rooms.get(q.optInt("roomId"));
        if (room != null && room.homeId == d.homeId) {
            d.roomId = room.roomId;
        }
        r.put("irDeviceId", d.irDeviceId).put("irDeviceName", name);
        return 0;
    }

    private int deleteIrDev(JSONObject q, JSONObject r) throws JSONException {
        IrDev d = irDevs.get(q.optInt("irDeviceId"));
        r.put("irDeviceId", q.optInt("irDeviceId"));
        if (d == null) {
            return 1;
        }
        removeIrDev(d);
        return 0;
    }

    private void removeIrDev(IrDev d) throws JSONException {
        removeFromScenes(d.irDeviceId, false);
        JSONObject extend = new JSONObject(d.irDeviceExtend);
        Plug p = plugs.get(d.plugId);
        if (extend.has("remote_id") && keys.containsKey(p.iSn)) {
            keys.get(p.iSn).remove(extend.optInt("remote_id"));
        }
        irDevs.remove(d.irDeviceId);
    }

    private int remotesOfPlug(JSONObject q, JSONObject r) throws JSONException {
        Plug p = plugs.get(q.optInt("iId"));
        if (p == null) {
            return 1;
        }
        JSONArray list = new JSONArray();
        for (IrDev d : irDevs.values()) {
            if (d.plugId == p.iId) {
                list.put(new JSONObject().put("irDeviceId", d.irDeviceId).put("irDeviceName", d.irDeviceName)
                        .put("irDeviceType", d.irDeviceType).put("irDeviceExtend", d.irDeviceExtend).put("iSn", p.iSn));
            }
        }
        r.put("roomId", p.roomId).put("roomName", roomName(p.roomId)).put("devices", list.toString());
        return 0;
    }

    private int irState(JSONObject q, JSONObject r) throws JSONException {
        IrDev d = irDevs.get(q.optInt("deviceId"));
        if (d == null) {
            return 1;
        }
        r.put("device", new JSONObject().put("irDeviceId", d.irDeviceId).put("irDeviceName", d.irDeviceName)
                .put("irDeviceType", d.irDeviceType).put("irState", d.irState).toString());
        return 0;
    }

    /** An air conditioner remote follows the state that was sent with it. */
    private void follow(IrDev d, JSONObject sent) throws JSONException {
        if (d != null && d.irDeviceType == 0xFF2) {
            d.irState = new JSONObject().put("ctemp", sent.optInt("ctemp")).put("cmode", sent.optInt("cmode"))
                    .put("cwind", sent.optInt("cwind")).toString();
        }
    }

    private int forward(JSONObject q) throws JSONException {
        String sn = q.optString("to");
        Plug p = plugBySn(sn);
        if (p == null) {
            return 67;
        }
        Device d = devices.get(sn);
        if (!d.online) {
            return 66;
        }
        User from = userByName(q.optString("from"));
        JSONObject data = new JSONObject(q.optString("data", "{}"));
        if (d.handle(data, from == null ? q.optInt("uId") : from.uId) && q.has("extend")) {
            follow(irDevs.get(new JSONObject(q.optString("extend")).optInt("irDeviceId")),
                    new JSONObject(data.optString("func_value", "{}")));
        }
        return 0;
    }

    private int addWifiDevice(JSONObject q, JSONObject r) throws Exception {
        Device d = devices.get(q.optString("iSn"));
        Home h = memberHome(q);
        Room room = rooms.get(q.optInt("roomId"));
        if (d == null || d.isHub() || !d.online || h == null) {
            return 1;
        }
        if (room == null || room.homeId != h.homeId) {
            room = defaultRoom(h.homeId);
        }
        Plug p = plugBySn(d.sn);
        if (p != null && p.homeId != h.homeId) {
            removePlug(p);
            p = null;
        }
        if (p == null) {
            p = new Plug();
            p.iId = nextId++;
            p.iSn = d.sn;
            p.iType = d.type;
            p.iName = q.optString("deviceName");
            p.iExtend = new JSONObject().put("delay", "0").toString();
            p.homeId = h.homeId;
            p.roomId = room.roomId;
            p.bindingTime = System.currentTimeMillis();
            plugs.put(p.iId, p);
        }
        r.put("iSn", d.sn).put("iId", p.iId).put("iType", d.type);
        return 0;
    }

    private int hostControl(JSONObject q, JSONObject r) throws JSONException {
        final String action = q.optString("deviceAction");
        Object parameter = q.opt("parameter");
        final JSONObject param = new JSONObject(parameter == null ? "{}" : parameter.toString());
        int countdown = q.optInt("countdown");
        r.put("deviceAction", action).put("parameter", param.toString()).put("sn", q.optString("sn"))
                .put("deviceType", q.optInt("deviceType")).put("countdown", countdown);
        Plug p = plugBySn(q.optString("sn"));
        if (p == null) {
            return 67;
        }
        final Device d = devices.get(p.iSn);
        if (!d.online) {
            return 66;
        }
        if (d.isHub() || !(action.equals("on") || action.equals("off") || action.equals("speed") || action.equals("mode"))) {
            return 1;
        }
        // The countdown (the device's "delay") postpones the action by that many seconds.
        later(countdown * 1000L, new Task() {
            public void run() throws JSONException {
                if (action.equals("on") || action.equals("off")) {
                    d.state = action;
                } else if (action.equals("speed")) {
                    d.speed = param.optInt("value");
                } else {
                    d.mode = param.optInt("value");
                }
                report(d, d.stateReport());
            }
        });
        return 0;
    }

    // ---- learned keys

    private TreeMap<Integer, JSONObject> keysOf(String sn, int remoteId, boolean create) {
        if (!keys.containsKey(sn)) {
            if (!create) {
                return new TreeMap<>();
            }
            keys.put(sn, new HashMap<Integer, TreeMap<Integer, JSONObject>>());
        }
        Map<Integer, TreeMap<Integer, JSONObject>> m = keys.get(sn);
        if (!m.containsKey(remoteId)) {
            if (!create) {
                return new TreeMap<>();
            }
            m.put(remoteId, new TreeMap<Integer, JSONObject>());
        }
        return m.get(remoteId);
    }

    private int remoteId(JSONObject q, JSONObject r) throws JSONException {
        String sn = q.optString("iSn");
        if (plugBySn(sn) == null) {
            return 1;
        }
        Integer last = lastRemoteId.get(sn);
        int id = last == null ? 1 : last + 1;
        lastRemoteId.put(sn, id);
        r.put("remote_id", id);
        return 0;
    }

    private int addKey(JSONObject q) throws JSONException {
        String sn = q.optString("iSn");
        if (plugBySn(sn) == null) {
            return 1;
        }
        JSONObject k = new JSONObject();
        if (q.has("keyName")) {
            k.put("keyName", q.optString("keyName"));
        }
        if (q.has("extend")) {
            k.put("extend", q.optString("extend"));
        }
        keysOf(sn, q.optInt("remote_id"), true).put(q.optInt("key_id"), k);
        return 0;
    }

    private int queryKeys(JSONObject q, JSONObject r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : keysOf(q.optString("iSn"), q.optInt("remote_id"), false).entrySet()) {
            JSONObject k = new JSONObject().put("key_id", e.getKey());
            if (e.getValue().has("keyName")) {
                k.put("keyName", e.getValue().getString("keyName"));
            }
            list.put(k);
        }
        r.put("remote_id", q.optInt("remote_id")).put("keys", list.toString());
        return 0;
    }

    private int deleteKeys(JSONObject q) throws JSONException {
        TreeMap<Integer, JSONObject> k = keysOf(q.optString("iSn"), q.optInt("remote_id"), false);
        if (!q.has("keys_id")) {
            k.clear();
            return 0;
        }
        JSONArray ids = new JSONArray(q.optString("keys_id"));
        for (int i = 0; i < ids.length(); i++) {
            k.remove(ids.getJSONObject(i).optInt("key_id"));
        }
        return 0;
    }

    // ---- scenes

    private int saveScene(JSONObject q, JSONObject r, Scene old) throws JSONException {
        Home h = memberHome(q);
        String name = q.optString("sceneName");
        int controlType = q.optInt("sceneControlType");
        if (h == null || name.isEmpty() || (q.has("sceneId") && (old == null || old.homeId != h.homeId))) {
            return 1;
        }
        int same = 0;
        for (Scene s : scenes.values()) {
            if (s.homeId == h.homeId && s != old && s.sceneName.equals(name)) {
                return 62;
            }
            same += s.homeId == h.homeId && s.sceneControlType == controlType && s != old ? 1 : 0;
        }
        if (same >= MAX_SCENES) {
            return 5;
        }
        Scene s = old != null ? old : new Scene();
        if (old == null) {
            s.sceneId = nextId++;
            s.homeId = h.homeId;
        }
        s.sceneName = name;
        s.sceneType = q.optInt("sceneType");
        s.sceneControlType = controlType;
        s.sceneConditionType = q.optInt("sceneConditionType");
        s.sceneSwitch = q.optInt("sceneSwitch");
        s.actions = new ArrayList<>();
        JSONArray list = new JSONArray(q.optString("sceneActions", "[]"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            Object content = e.opt("actionContent");
            s.actions.add(new JSONObject().put("sceneActionId", nextId++).put("sceneId", s.sceneId)
                    .put("deviceId", e.optInt("deviceId")).put("deviceType", e.optInt("deviceType"))
                    .put("iSn", e.optString("sn")).put("deviceName", e.optString("iName"))
                    .put("actionContent", content == null ? "{}" : content.toString())
                    .put("remoteType", e.optInt("remoteType")).put("iExtend", e.optString("iExtend"))
                    .put("interval", e.optInt("interval")));
        }
        s.conditions = new ArrayList<>();
        list = new JSONArray(q.optString("sceneConditions", "[]"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            Object content = e.opt("conditionContent");
            s.conditions.add(new JSONObject().put("conditionId", nextId++).put("sceneId", s.sceneId)
                    .put("deviceId", e.optInt("deviceId")).put("deviceType", e.optInt("deviceType"))
                    .put("iSn", e.optString("sn")).put("deviceName", e.optString("iName"))
                    .put("conditionConent", content == null ? "{}" : content.toString()));
        }
        scenes.put(s.sceneId, s);
        r.put("sceneId", s.sceneId).put("sceneType", s.sceneType).put("sceneName", name).put("sceneControlType", controlType);
        return 0;
    }

    private JSONObject sceneJson(Scene s) throws JSONException {
        return new JSONObject().put("sceneId", s.sceneId).put("sceneType", s.sceneType)
                .put("sceneControlType", s.sceneControlType).put("sceneConditionType", s.sceneConditionType)
                .put("sceneName", s.sceneName).put("sceneSwitch", s.sceneSwitch);
    }

    private int listScenes(JSONObject q, JSONObject r) throws JSONException {
        if (memberHome(q) == null) {
            return 1;
        }
        JSONArray list = new JSONArray();
        for (Scene s : scenes.values()) {
            if (s.homeId == q.optInt("homeId")
                    && (!q.has("sceneControlType") || s.sceneControlType == q.optInt("sceneControlType"))) {
                list.put(sceneJson(s));
            }
        }
        if (q.has("sceneControlType")) {
            r.put("sceneControlType", q.optInt("sceneControlType"));
        }
        r.put("sences", list.toString());
        return 0;
    }

    private int queryScene(JSONObject q, JSONObject r) throws JSONException {
        Scene s = scenes.get(q.optInt("sceneId"));
        if (s == null) {
            return 1;
        }
        JSONObject o = sceneJson(s).put("sceneActionList", new JSONArray(s.actions))
                .put("sceneConditionList", new JSONArray(s.conditions));
        r.put("scene", new JSONArray().put(o).toString());
        return 0;
    }

    private int deleteScene(JSONObject q, JSONObject r) throws JSONException {
        r.put("sceneId", q.optInt("sceneId")).put("sceneControlType", q.optInt("sceneControlType"));
        return scenes.remove(q.optInt("sceneId")) == null ? 1 : 0;
    }

    private int switchScene(JSONObject q) {
        Scene s = scenes.get(q.optInt("sceneId"));
        if (s == null) {
            return 1;
        }
        s.sceneSwitch = q.optInt("sceneSwitch");
        return 0;
    }

    /** 4556: each device runs its actions in order, each after its interval; a busy device stops the scene. */
    private int runScene(JSONObject q) throws JSONException {
        Scene s = scenes.get(q.optInt("sceneId"));
        if (s == null) {
            return 1;
        }
        LinkedHashMap<String, List<JSONObject>> bySn = new LinkedHashMap<>();
        for (JSONObject a : s.actions) {
            if (!bySn.containsKey(a.optString("iSn"))) {
                bySn.put(a.optString("iSn"), new ArrayList<JSONObject>());
            }
            bySn.get(a.optString("iSn")).add(a);
        }
        for (String sn : bySn.keySet()) {
            Device d = devices.get(sn);
            if (d != null && d.busy()) {
                push(q.optInt("uId"), new JSONObject().put("data", new JSONObject().put("msg_type", "scene_manager")
                        .put("command", "execute_scene").put("result", "device_busy").toString()), PUSH_GAP);
                return 0;
            }
        }
        for (Map.Entry<String, List<JSONObject>> e : bySn.entrySet()) {
            long at = 0;
            for (final JSONObject a : e.getValue()) {
                at += a.optInt("interval") * 1000L;
                later(at, new Task() {
                    public void run() throws JSONException {
                        act(a);
                    }
                });
            }
            Device d = devices.get(e.getKey());
            if (d != null) {
                d.busyFor(at + 500);
            }
        }
        return 0;
    }

    private void act(JSONObject a) throws JSONException {
        Device d = devices.get(a.optString("iSn"));
        if (d == null || plugBySn(d.sn) == null || !d.online) {
            return;
        }
        JSONObject c = new JSONObject(a.optString("actionContent", "{}"));
        int type = a.optInt("remoteType");
        if (type == 0x21) {
            d.state = c.optInt("conoff") == 0 ? "on" : "off";
        } else if (type == 0x22) {
            if (c.optInt("ckey") == 0) {
                d.state = c.optInt("conoff") == 1 ? "on" : "off";
            } else if (c.optInt("ckey") == 1) {
                d.mode = c.optInt("cmode");
            } else {
                d.speed = c.optInt("cwind");
            }
        } else {
            follow(irDevs.get(a.optInt("deviceId")), c);
            return;
        }
        report(d, d.stateReport());
    }

    private int addFeedback(JSONObject q) throws JSONException {
        feedback.add(new JSONObject().put("uId", q.optInt("uId")).put("uName", q.optString("uName"))
                .put("content", q.optString("content")).put("contactInformation", q.optString("contactInformation"))
                .put("type", q.optInt("type")).put("time", System.currentTimeMillis()));
        return 0;
    }
}
