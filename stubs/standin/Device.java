package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for one physical device behind the cloud, by serial number: an IR hub (iType 6 to 9), a Wi-Fi
 * plug (0x21) or an air cleaner (0x22). It keeps what such a device holds (online flag, firmware version,
 * sensor readings, switch state, the code files and learned keys in a hub's memory) and answers the
 * commands the phone forwards to it (cmd 6561) the way the app reads them. Its state is guarded by the
 * Cloud's lock.
 */
final class Device {
    /** How long a hub waits for a remote to be pointed at it before it answers "timeout". */
    static final long CAPTURE_WINDOW = 15000;
    /** How many code files and learned keys a hub's memory holds. */
    static final int MAX_CODE_FILES = 16;
    static final int MAX_LEARNED_KEYS = 100;

    final String sn;
    final int type;
    String version;
    boolean online;
    /** Wi-Fi devices: waiting for Wi-Fi credentials. */
    boolean pairing;
    String ssid;

    String temperature = "25.0";
    int humidity = 50;
    final JSONObject airInfo = new JSONObject();

    String state = "off";
    int mode;
    int speed;

    /** "device_id/m_keyfile" of the code files added -> key id -> code. */
    final TreeMap<String, TreeMap<Integer, String>> codeFiles = new TreeMap<>();
    /** remote id of the defined remotes added -> key id -> code. */
    final TreeMap<Integer, TreeMap<Integer, String>> customRemotes = new TreeMap<>();
    /** remote_id -> key_id -> code. */
    final Map<Integer, TreeMap<Integer, String>> learned = new HashMap<>();
    /** The codes sent for the keys of control commands, oldest first. */
    final List<String> sent = new ArrayList<>();

    /** A capture in progress ("math" or "study") and the one last studied, waiting for its test_result. */
    private String captureKind;
    private int captureRemote, captureKey, captureUser;
    private ScheduledFuture<?> captureTimeout;
    private int studiedRemote, studiedKey;
    private String studiedCode;
    /** What the next capture brings, set through the server's hooks. */
    private String armedResult;
    private IrLibrary.Key armedKey;
    private long busyUntil;

    private final Cloud cloud;

    Device(Cloud cloud, String sn, int type, String version) throws JSONException {
        this.cloud = cloud;
        this.sn = sn;
        this.type = type;
        this.version = version;
        if (type == 0x22) {
            airInfo.put("pm25", 35).put("humity", 50).put("co2", 450).put("tempr", 25).put("methanal", 20)
                    .put("airQuality", 1);
        }
    }

    boolean isHub() {
        return type >= 6 && type <= 9;
    }

    boolean hasSensors() {
        return type == 6 || type == 7 || type == 0x22;
    }

    /** The update server's product name of this device's firmware. */
    String product() {
        return type == 0x21 ? "wifiplug" : type == 0x22 ? "acl" : type == 8 || type == 9 ? "irplugLite" : "irplug";
    }

    boolean busy() {
        return captureKind != null || System.currentTimeMillis() < busyUntil;
    }

    void busyFor(long ms) {
        busyUntil = Math.max(busyUntil, System.currentTimeMillis() + ms);
    }

    String devState() throws JSONException {
        return new JSONObject().put("temperature", temperature).put("humidity", humidity).toString();
    }

    String iState() throws JSONException {
        JSONObject s = new JSONObject().put("state", state).put("mode", mode).put("speed", speed);
        if (type == 0x22) {
            s.put("airInfo", airInfo.toString());
        }
        return s.toString();
    }

    /** The state a Wi-Fi device reports whenever it changes. */
    JSONObject stateReport() throws JSONException {
        return new JSONObject().put("iState", iState()).put("version", version);
    }

    /** The hub was unbound from its home: the cloud resets it. */
    void reset() {
        codeFiles.clear();
        customRemotes.clear();
        learned.clear();
        studiedCode = null;
    }

    private static JSONObject answer(String msgType, String command, String result) throws JSONException {
        return new JSONObject().put("msg_type", msgType).put("command", command).put("result", result);
    }

    private static boolean isCode(String s) {
        return s != null && s.matches("[0-9A-Fa-f]+");
    }

    /**
     * A command forwarded by the phone of user uId. Answers go back to that phone. Returns whether an
     * "ir_transport" control was sent (the cloud then follows the remote's state).
     */
    boolean handle(JSONObject c, int uId) throws JSONException {
        if (!isHub()) {
            return false;
        }
        String msgType = c.optString("msg_type");
        String command = c.optString("command");
        if ("device_control".equals(msgType) && "query".equals(command)) {
            JSONObject a = answer(msgType, command, hasSensors() ? "success" : "no_sensor");
            if (hasSensors()) {
                a.put("dev_state", devState());
            }
            cloud.answer(this, uId, a, false);
        } else if ("device_control".equals(msgType) && "control".equals(command)) {
            if ("ir_code_control".equals(c.optString("func_command"))) {
                boolean sent = isCode(c.optString("code"));
                cloud.answer(this, uId, answer(msgType, command, sent ? "success" : "fail"), false);
                return false;
            }
            String code = code(c);
            if (code != null) {
                sent.add(code);
            }
            cloud.answer(this, uId, answer(msgType, command, code != null ? "success" : "no_mcode"), false);
            return code != null;
        } else if ("irdata_manager".equals(msgType)) {
            irdata(c, command, uId);
        } else if ("ir_device_info".equals(msgType) && "update".equals(command)) {
            upgrade(c.optString("file_url"), uId);
        }
        return false;
    }

    /**
     * The code of the key a control command presses, from the code file, defined remote or learned keys
     * it names; null when there is none.
     */
    private String code(JSONObject c) throws JSONException {
        JSONObject v = new JSONObject(c.optString("func_value", "{}"));
        int remoteId = c.optInt("remote_id");
        boolean file = c.has("m_keyfile");
        TreeMap<Integer, String> codes = file ? codeFiles.get(c.optInt("device_id") + "/" + c.optString("m_keyfile"))
                : customRemotes.containsKey(remoteId) ? customRemotes.get(remoteId) : learned.get(remoteId);
        return codes == null ? null : codes.get(file && c.optInt("device_id") == 1 ? airKey(v) : v.optInt("ckey"));
    }

    /**
     * The key of an air conditioner's code file a control presses, numbered as the app numbers the keys
     * (EditSceneActivity.getKeyId): ckey names the group (0 power, 1 mode, 2 temperature, 3 wind) and the
     * state sent names its key; 0 for a temperature in a mode that has none.
     */
    private static int airKey(JSONObject v) {
        int mode = new int[]{0, 1, 2, 4, 3}[v.optInt("cmode")];
        switch (v.optInt("ckey")) {
            case 0:
                return v.optInt("conoff") == 0 ? 33 : 34;
            case 1:
                return new int[]{44, 40, 42, 41, 35}[mode];
            case 2:
                return mode == 1 ? 45 + v.optInt("ctemp") : mode == 3 ? 60 + v.optInt("ctemp") : 0;
            case 3:
                return new int[]{32, 36, 37, 38}[v.optInt("cwind")];
            default:
                return 0;
        }
    }

    /** The "key_id=code" lines of a downloaded code file. */
    private static TreeMap<Integer, String> codes(byte[] file) {
        TreeMap<Integer, String> codes = new TreeMap<>();
        for (String line : new String(file, StandardCharsets.UTF_8).split("\n")) {
            String[] kv = line.trim().split("=");
            if (kv.length == 2) {
                codes.put(Integer.parseInt(kv[0]), kv[1]);
            }
        }
        return codes;
    }

    private void irdata(JSONObject c, String command, int uId) throws JSONException {
        String t = "irdata_manager";
        switch (command) {
            case "math":
            case "study":
                startCapture(command, c.optInt("remote_id"), c.optInt("key_id"), uId);
                break;
            case "test": {
                String f = c.optString("format_string", null);
                boolean ok = f == null ? studiedCode != null : "check_device".equals(f) || isCode(f);
                cloud.answer(this, uId, answer(t, command, ok ? "success" : "fail"), false);
                break;
            }
            case "test_result": {
                String result = "fail";
                if ("success".equals(c.optString("test_result")) && studiedCode != null
                        && studiedRemote == c.optInt("remote_id") && studiedKey == c.optInt("key_id")) {
                    if (learnedCount() >= MAX_LEARNED_KEYS) {
                        result = "no_mem";
                    } else {
                        if (!learned.containsKey(studiedRemote)) {
                            learned.put(studiedRemote, new TreeMap<Integer, String>());
                        }
                        learned.get(studiedRemote).put(studiedKey, studiedCode);
                        studiedCode = null;
                        result = "success";
                    }
                }
                cloud.answer(this, uId, answer(t, command, result), false);
                break;
            }
            case "study_delete": {
                JSONArray keys = c.optJSONArray("keys_id");
                keys = keys == null ? new JSONArray() : keys;
                TreeMap<Integer, String> k = learned.get(c.optInt("remote_id"));
                for (int i = 0; i < keys.length(); i++) {
                    if (k != null) {
                        k.remove(keys.getJSONObject(i).optInt("key_id"));
                    }
                }
                if (k != null && k.isEmpty()) {
                    learned.remove(c.optInt("remote_id"));
                }
                cloud.answer(this, uId, answer(t, command, "success").put("keys_id", keys), true);
                break;
            }
            case "add":
            case "add_custom":
                download(c, command, uId);
                break;
            case "delete":
                codeFiles.remove(c.optInt("device_id") + "/" + c.optString("m_keyfile"));
                cloud.answer(this, uId, answer(t, command, "success"), false);
                break;
            case "all_delete":
                reset();
                cloud.answer(this, uId, answer(t, command, "success"), false);
                break;
            default:
                break;
        }
    }

    private int learnedCount() {
        int n = 0;
        for (TreeMap<Integer, String> k : learned.values()) {
            n += k.size();
        }
        return n;
    }

    private void download(JSONObject c, final String command, final int uId) throws JSONException {
        final String file = "add".equals(command) ? c.optInt("device_id") + "/" + c.optString("m_keyfile") : null;
        final int remoteId = c.optInt("remote_id");
        boolean held = file != null ? codeFiles.containsKey(file) : customRemotes.containsKey(remoteId);
        if (!held && codeFiles.size() + customRemotes.size() >= MAX_CODE_FILES) {
            cloud.answer(this, uId, answer("irdata_manager", command, "no_mem"), false);
            return;
        }
        final byte[] body = cloud.fetch(c.optString("file_url"));
        cloud.answer(this, uId, answer("irdata_manager", command, "downloading"), false);
        busyFor(1000);
        cloud.later(1000, new Cloud.Task() {
            public void run() throws JSONException {
                String result = body == null ? "download_fail" : "success";
                if (body != null && file != null) {
                    codeFiles.put(file, codes(body));
                } else if (body != null) {
                    customRemotes.put(remoteId, codes(body));
                }
                cloud.answer(Device.this, uId, answer("irdata_manager", command, result), false);
            }
        });
    }

    /** A firmware file names its product and version; the device takes it when the product is its own. */
    private String firmwareVersion(byte[] image) {
        if (image == null) {
            return null;
        }
        String[] p = new String(image, StandardCharsets.UTF_8).trim().split(" ");
        return p.length == 2 && p[0].equals(product()) ? p[1] : null;
    }

    private void upgrade(String fileUrl, final int uId) throws JSONException {
        final String v = firmwareVersion(cloud.fetch(fileUrl));
        if (v == null) {
            cloud.answer(this, uId, answer("ir_device_info", "update", "fail"), false);
            return;
        }
        busyFor(3000);
        cloud.later(3000, new Cloud.Task() {
            public void run() throws JSONException {
                version = v;
                cloud.answer(Device.this, uId, answer("ir_device_info", "update", "success"), false);
            }
        });
    }

    /** cmd 5112: a Wi-Fi device fetches the firmware at url, restarts with it and reports its state. */
    boolean upgradeWifi(String url) throws JSONException {
        final String v = firmwareVersion(cloud.fetch(url));
        if (v == null || isHub()) {
            return false;
        }
        busyFor(3000);
        cloud.later(3000, new Cloud.Task() {
            public void run() throws JSONException {
                version = v;
                cloud.report(Device.this, stateReport());
            }
        });
        return true;
    }

    private void startCapture(String kind, int remoteId, int keyId, int uId) {
        if (captureTimeout != null) {
            captureTimeout.cancel(false);
        }
        captureKind = kind;
        captureRemote = remoteId;
        captureKey = keyId;
        captureUser = uId;
        captureTimeout = cloud.later(armedResult != null || armedKey != null ? 500 : CAPTURE_WINDOW, new Cloud.Task() {
            public void run() throws JSONException {
                endCapture();
            }
        });
    }

    /** Hook: the next capture ends with result ("success", "timeout", ...) and, when key is given, that key's signal. */
    void arm(String result, IrLibrary.Key key) {
        if (result != null) {
            armedResult = result;
        }
        if (key != null) {
            armedKey = key;
        }
        if (captureKind != null) {
            captureTimeout.cancel(false);
            captureTimeout = cloud.later(300, new Cloud.Task() {
                public void run() throws JSONException {
                    endCapture();
                }
            });
        }
    }

    private void endCapture() throws JSONException {
        if (captureKind == null) {
            return;
        }
        String kind = captureKind;
        captureKind = null;
        String result = armedResult != null ? armedResult : armedKey != null ? "success" : "timeout";
        IrLibrary.Key key = armedKey;
        armedResult = null;
        armedKey = null;
        JSONObject a = answer("irdata_manager", kind, result);
        if ("success".equals(result)) {
            // Without a library key in front of it, the hub sees the signal of a remote whose address
            // is the remote id and whose command is the key id.
            String code = key != null ? key.code : "study".equals(kind)
                    ? String.format("%02X%02X%02X%02X", captureRemote & 0xFF, ~captureRemote & 0xFF, captureKey & 0xFF, ~captureKey & 0xFF)
                    : "00FF00FF";
            if ("math".equals(kind)) {
                int[] t = key != null ? key.timings : IrLibrary.timings(code);
                JSONArray maths = new JSONArray();
                for (int v : t) {
                    maths.put(v);
                }
                a.put("maths", maths);
            } else {
                a.put("code", code);
                studiedRemote = captureRemote;
                studiedKey = captureKey;
                studiedCode = code;
            }
        }
        cloud.answer(this, captureUser, a, false);
    }
}
