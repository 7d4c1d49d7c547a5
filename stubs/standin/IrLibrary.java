package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IR code library the app reaches through SyroraInfo.httpIr (brands, remotes, the keys
 * of "defined" remotes) and for the code files of the update server, read from irlib.json beside this
 * class. The file's "about" says what its fields mean.
 */
final class IrLibrary {

    /** A key of a library remote: its code, and the timings a hub captures when it is pressed. */
    static final class Key {
        final String code;
        final int[] timings;

        Key(String code, int[] timings) {
            this.code = code;
            this.timings = timings;
        }
    }

    private final JSONObject lib;

    IrLibrary(JSONObject lib) {
        this.lib = lib;
    }

    /** Reads a data file of this package from the class path, or else from stubs/standin/ under the working folder. */
    static JSONObject load(String name) throws IOException, JSONException {
        InputStream in = IrLibrary.class.getResourceAsStream(name);
        byte[] bytes;
        if (in != null) {
            try (InputStream i = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = i.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                bytes = out.toByteArray();
            }
        } else {
            bytes = Files.readAllBytes(Paths.get("stubs", "standin", name));
        }
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static boolean isDefined(JSONObject remote) {
        return remote.optString("mKeyfile").length() > 7;
    }

    /** POST /infrared/brand: the brands that have remotes of this device type. */
    JSONArray brands(int deviceId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray brands = lib.getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (hasRemote(deviceId, b.getInt("id"))) {
                out.put(new JSONObject().put("id", b.getInt("id")).put("brandname", b.getString("brandname"))
                        .put("ebrandname", b.getString("ebrandname")));
            }
        }
        return out;
    }

    /** GET /infrared/iptv/brandlist: the set-top box brands, with their id as text. */
    JSONArray setTopBoxBrands() throws JSONException {
        JSONArray brands = brands(3);
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            b.put("brandid", String.valueOf(b.remove("id")));
        }
        return brands;
    }

    private boolean hasRemote(int deviceId, int brand) throws JSONException {
        JSONArray remotes = lib.getJSONArray("remotes");
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.getJSONObject(i);
            if (r.getInt("deviceId") == deviceId && r.getInt("brand") == brand) {
                return true;
            }
        }
        return false;
    }

    /** POST /infrared/remotelist, and with deviceId 0 GET /infrared/code: a brand's remotes as the app reads them. */
    JSONArray remotes(int deviceId, int brand, boolean definedOnly) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray remotes = lib.getJSONArray("remotes");
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.getJSONObject(i);
            if (r.getInt("brand") != brand || (deviceId != 0 && r.getInt("deviceId") != deviceId)
                    || (definedOnly && !isDefined(r))) {
                continue;
            }
            JSONObject o = new JSONObject(r.toString());
            o.remove("brand");
            o.remove("keys");
            o.remove("timings");
            o.remove("testKey");
            out.put(o);
        }
        return out;
    }

    private JSONObject remote(int deviceId, String mKeyfile) throws JSONException {
        JSONArray remotes = lib.getJSONArray("remotes");
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.getJSONObject(i);
            if (r.getString("mKeyfile").equalsIgnoreCase(mKeyfile) && (isDefined(r) || r.getInt("deviceId") == deviceId)) {
                return r;
            }
        }
        return null;
    }

    private JSONObject definedRemote(long remoteId) throws JSONException {
        JSONArray remotes = lib.getJSONArray("remotes");
        for (int i = 0; i < remotes.length(); i++) {
            JSONObject r = remotes.getJSONObject(i);
            if (isDefined(r) && Long.parseLong(r.getString("mKeyfile"), 16) == remoteId) {
                return r;
            }
        }
        return null;
    }

    /** GET /infrared/defined/keys: the key ids of a defined remote, "" for any other remote id. */
    String definedKeys(long remoteId) throws JSONException {
        JSONObject r = definedRemote(remoteId);
        if (r == null) {
            return "";
        }
        TreeSet<Integer> ids = new TreeSet<>();
        for (Iterator<String> it = r.getJSONObject("keys").keys(); it.hasNext(); ) {
            ids.add(Integer.parseInt(it.next()));
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    /**
     * A code file of the update server, at path "deviceId/codes/mKeyfile.txt" or
     * "/defined/codes/mKeyfile.txt": one "key_id=code" line a key. Null when there is no such file.
     */
    String codeFile(String path) throws JSONException {
        String[] p = path.replaceFirst("^/", "").split("/");
        if (p.length != 3 || !"codes".equals(p[1]) || !p[2].endsWith(".txt")) {
            return null;
        }
        String mKeyfile = p[2].substring(0, p[2].length() - 4);
        JSONObject r;
        if ("defined".equals(p[0])) {
            r = mKeyfile.length() > 7 ? remote(0, mKeyfile) : null;
        } else {
            try {
                r = remote(Integer.parseInt(p[0]), mKeyfile);
            } catch (NumberFormatException e) {
                return null;
            }
            if (r != null && isDefined(r)) {
                r = null;
            }
        }
        if (r == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        JSONObject keys = r.getJSONObject("keys");
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String k = it.next();
            sb.append(k).append('=').append(keys.getString(k)).append('\n');
        }
        return sb.toString();
    }

    /** A key of the remote named by device type and mKeyfile, or null. */
    Key key(int deviceId, String mKeyfile, int keyId) throws JSONException {
        JSONObject r = remote(deviceId, mKeyfile);
        if (r == null || !r.getJSONObject("keys").has(String.valueOf(keyId))) {
            return null;
        }
        String code = r.getJSONObject("keys").getString(String.valueOf(keyId));
        JSONObject timings = r.optJSONObject("timings");
        JSONArray t = timings == null ? null : timings.optJSONArray(String.valueOf(keyId));
        if (t == null) {
            return new Key(code, timings(code));
        }
        int[] captured = new int[t.length()];
        for (int i = 0; i < captured.length; i++) {
            captured[i] = t.getInt(i);
        }
        return new Key(code, captured);
    }

    /** The timings of a code sent the way the file's "about" describes, without jitter. */
    static int[] timings(String code) {
        int bits = code.length() * 4;
        int[] t = new int[2 + 2 * bits + 1];
        t[0] = 9000;
        t[1] = 4500;
        for (int i = 0; i < bits; i++) {
            int nibble = Character.digit(code.charAt(i / 4), 16);
            boolean one = (nibble >> (3 - i % 4) & 1) == 1;
            t[2 + 2 * i] = 560;
            t[3 + 2 * i] = one ? 1690 : 560;
        }
        t[t.length - 1] = 560;
        return t;
    }

    /** cmd 1611: the channels of an area. */
    JSONArray channels(String areaNo) throws JSONException {
        JSONArray ch = lib.getJSONObject("channels").optJSONArray(areaNo);
        return ch == null ? new JSONArray() : ch;
    }
}
