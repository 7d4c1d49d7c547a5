package com.mediatek.demo.smartconnection;

import com.syrora.util.AES;
import com.syrora.util.ConstantValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for MediaTek's SmartConnection library, which broadcasts the Wi-Fi credentials and a payload
 * to an IR hub waiting to be provisioned. Here the hub that hears it is the stand-in's (standin.Device):
 * as the real hub would, it reads the cloud's address and port from the payload the app built (the
 * 24-byte Base64 form or the JSON form) and contacts that cloud with the payload, in a frame of the
 * app's format with mode id 23 and cmd 7001, body {"payload": the payload text}. Only a cloud on this
 * machine is contacted.
 */
public class JniLoader {

    public static boolean LoadLib() {
        return true;
    }

    public int InitSmartConnection(String key, String target, int sendV1, int sendV4, int sendV5) {
        return 0;
    }

    public int SetSendInterval(float oneTimeDelay, float oneRoundDelay) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, final String payload) {
        final InetSocketAddress cloud;
        try {
            cloud = cloudOf(payload.trim());
        } catch (Exception e) {
            return -1;
        }
        if (!cloud.getAddress().isLoopbackAddress()) {
            return 0;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                contact(cloud, payload);
            }
        }, "smartconnection").start();
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }

    private static InetSocketAddress cloudOf(String payload) throws Exception {
        if (payload.startsWith("{")) {
            JSONObject j = new JSONObject(payload);
            return new InetSocketAddress(InetAddress.getByName(j.getString("server_url")), j.getInt("server_port"));
        }
        byte[] b = Base64.getMimeDecoder().decode(payload);
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        return new InetSocketAddress(InetAddress.getByAddress(new byte[]{b[2], b[3], b[4], b[5]}), buf.getInt(16));
    }

    private static void contact(InetSocketAddress cloud, String payload) {
        try (Socket s = new Socket()) {
            s.connect(cloud, 3000);
            s.setSoTimeout(5000);
            byte[] body = AES.encrypt(new JSONObject().put("payload", payload).toString()).getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(ConstantValue.FLAG);
            out.writeInt(23);
            out.writeInt(7001);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            // The cloud's answer ends the contact.
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.skipBytes(12);
            in.readFully(new byte[in.readInt()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
