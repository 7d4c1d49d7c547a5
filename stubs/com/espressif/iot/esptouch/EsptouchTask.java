package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Espressif's ESP-Touch task, which broadcasts the Wi-Fi credentials to Wi-Fi plugs and air
 * cleaners in pairing mode and reports each one that joins. Here those devices are the stand-in
 * cloud's (standin.Device, put into pairing mode through its hook): the task hands SSID, BSSID and
 * password to the stand-in at the syrora.server address (POST /standin/esptouch) once a second, and
 * reports the devices that took them.
 */
public class EsptouchTask {
    /**
     * How long the broadcast goes on when fewer devices than asked for answer. The stand-in's devices take
     * the credentials at the first broadcast, so a short window misses none, and the task ends before the
     * app's own add screen (its retries take about 17 s) does.
     */
    private static final long WINDOW = 10000;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private IEsptouchListener listener;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    /** Ends the broadcast; executeForResults returns the devices that answered so far. */
    public void interrupt() {
        interrupted = true;
    }

    /** Blocks until expectCount devices answered, the window passed or the task was interrupted. */
    public List<IEsptouchResult> executeForResults(int expectCount) throws Exception {
        List<IEsptouchResult> results = new ArrayList<>();
        String server = System.getProperty("syrora.server");
        long end = System.currentTimeMillis() + WINDOW;
        while (server != null && !interrupted && results.size() < expectCount && System.currentTimeMillis() < end) {
            JSONArray found = broadcast(server).getJSONArray("devices");
            for (int i = 0; i < found.length() && results.size() < expectCount; i++) {
                JSONObject d = found.getJSONObject(i);
                Result r = new Result(d.getString("bssid"), InetAddress.getByName(d.getString("ip")));
                results.add(r);
                if (listener != null) {
                    listener.onEsptouchResultAdded(r);
                }
            }
            Thread.sleep(1000);
        }
        return results;
    }

    private JSONObject broadcast(String server) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : bssid) {
            b.append(b.length() == 0 ? "" : ":").append(String.format("%02x", x));
        }
        String data = new JSONObject().put("ssid", new String(ssid, StandardCharsets.UTF_8)).put("bssid", b.toString())
                .put("password", new String(password, StandardCharsets.UTF_8)).toString();
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + server + "/standin/esptouch").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    private static final class Result implements IEsptouchResult {
        private final String bssid;
        private final InetAddress address;

        Result(String bssid, InetAddress address) {
            this.bssid = bssid;
            this.address = address;
        }

        public String getBssid() {
            return bssid;
        }

        public InetAddress getInetAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "bssid=" + bssid + ", address=" + address;
        }
    }
}
