package standin;

import com.syrora.message.XhcMessage;
import com.syrora.tcp.XHCMessageDecoder;
import com.syrora.tcp.XHCMessageEncoder;
import com.syrora.util.ConstantValue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderUtil;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.ReferenceCountUtil;

import org.json.JSONObject;

/**
 * Stand-in for everything the app reaches over the network: its cloud (TCP login, heartbeat and pushes,
 * and the HTTP API), the IR code library, the update server and the notice server, together with the
 * hubs, Wi-Fi plugs and air cleaners behind the cloud (Device). All of it answers on one port of
 * 127.0.0.1: a connection that starts with the app's frame marker speaks the app's TCP frames, any other
 * speaks HTTP. The app finds it through the system property syrora.server=127.0.0.1:port.
 *
 * Hooks stand in for the physical steps a run cannot make; each is also served over HTTP under /standin/.
 */
public final class StandInServer {
    private final Cloud cloud;
    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup();
    private Channel channel;
    private int port;

    private StandInServer() throws Exception {
        cloud = new Cloud(this);
    }

    /** Starts a stand-in on port (0: a free one) of 127.0.0.1. */
    public static StandInServer start(int port) throws Exception {
        final StandInServer s = new StandInServer();
        ServerBootstrap b = new ServerBootstrap();
        b.group(s.boss, s.workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(s.new Sniffer());
                    }
                });
        s.channel = b.bind("127.0.0.1", port).sync().channel();
        s.port = ((InetSocketAddress) s.channel.localAddress()).getPort();
        return s;
    }

    public int port() {
        return port;
    }

    public void stop() {
        channel.close().syncUninterruptibly();
        boss.shutdownGracefully();
        workers.shutdownGracefully();
        cloud.shutdown();
    }

    /** Starts on the port given (default 10101, the app's own) and runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 10101);
        System.out.println("stand-in cloud on 127.0.0.1:" + s.port() + " (app setting: -Dsyrora.server=127.0.0.1:"
                + s.port() + ")");
        s.channel.closeFuture().sync();
    }

    // ---------------------------------------------------------------- hooks

    /** The last verification code sent to an account (printed on the console as it is sent), or null. */
    public String lastCode(String account) {
        return cloud.lastCode(account);
    }

    /** The account's code expires now. */
    public void expireCode(String account) {
        cloud.expireCode(account);
    }

    /** A Wi-Fi plug (iType 0x21) or air cleaner (0x22) with this BSSID is put into pairing mode; returns its serial number. */
    public String pairingMode(String bssid, int iType) throws Exception {
        return cloud.pairingMode(bssid, iType);
    }

    /**
     * The next capture ("study" or "math") of the hub sn (null: of every hub) ends with result: "success",
     * "timeout", "none_hw_code" or "no_mem". A capture waits up to Device.CAPTURE_WINDOW for this.
     */
    public void captureNext(String sn, String result) throws Exception {
        cloud.arm(sn, result, 0, null, 0);
    }

    /** The key of the library remote (deviceId, mKeyfile) is pressed in front of the hub sn (null: every hub) at its next capture. */
    public void pickCapture(String sn, int deviceId, String mKeyfile, int keyId) throws Exception {
        cloud.arm(sn, null, deviceId, mKeyfile, keyId);
    }

    /** A hub's (or air cleaner's) temperature and humidity; the device reports them to its home. */
    public void setSensor(String sn, String temperature, int humidity) throws Exception {
        cloud.setSensor(sn, temperature, humidity);
    }

    /** An air cleaner's air readings; it reports them to its home. */
    public void setAirInfo(String sn, int pm25, int co2, int methanal, int airQuality) throws Exception {
        cloud.setAirInfo(sn, pm25, co2, methanal, airQuality);
    }

    /** A device loses or regains its connection to the cloud. */
    public void setOnline(String sn, boolean online) throws Exception {
        cloud.setOnline(sn, online);
    }

    /** Whether a hub hears the phone's provisioning (default true); false: no hub answers it. */
    public void setHubPairing(boolean on) {
        synchronized (cloud) {
            cloud.hubsPairing = on;
        }
    }

    /** The update server's version of a product: irplug, irplugLite, wifiplug or acl (default: the devices' own). */
    public void setUpdateVersion(String product, String version) {
        synchronized (cloud) {
            if (!cloud.versions.containsKey(product)) {
                throw new IllegalArgumentException("no product " + product);
            }
            cloud.versions.put(product, version);
        }
    }

    /** The maintenance window the notice server announces (epoch ms). */
    public void setNotice(long start, long end) {
        synchronized (cloud) {
            cloud.notice = new long[]{start, end};
        }
    }

    public void clearNotice() {
        synchronized (cloud) {
            cloud.notice = null;
        }
    }

    /** The simulated devices and their state, as JSON. */
    public String devices() throws Exception {
        return cloud.deviceList().toString();
    }

    /** The feedback the app sent (cmd 7561), as JSON. */
    public String feedback() {
        return cloud.feedbackList().toString();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json;charset=utf-8", o.toString());
    }

    private static Reply notFound() {
        return new Reply(404, "application/json;charset=utf-8", "{\"result\":1}");
    }

    private static String param(Map<String, List<String>> p, String name) {
        List<String> v = p.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** What a device downloads from url: the body when url names this server and the answer is 200, else null. */
    byte[] fetch(String url) {
        try {
            URI u = new URI(url);
            if (!("127.0.0.1".equals(u.getHost()) || "localhost".equals(u.getHost())) || u.getPort() != port) {
                return null;
            }
            Reply r = route(u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()), "", "http://127.0.0.1:" + port);
            return r.status == 200 ? r.body : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Reply route(String uri, String body, String base) throws Exception {
        QueryStringDecoder qd = new QueryStringDecoder(uri);
        String path = qd.path();
        Map<String, List<String>> p = qd.parameters();
        if (path.startsWith("/standin/")) {
            return hook(path.substring(9), p, body);
        } else if (path.startsWith("/infrared/")) {
            return infrared(path, p, body);
        } else if (path.startsWith("/update/")) {
            return update(path, p);
        } else if (path.equals("/notice/") || path.equals("/notice")) {
            synchronized (cloud) {
                JSONObject r = new JSONObject().put("result", 0);
                if (cloud.notice != null) {
                    r.put("data", new JSONObject().put("startTime", cloud.notice[0]).put("endTime", cloud.notice[1]).toString());
                }
                return json(r);
            }
        } else if (path.equals("/document/page")) {
            String page = cloud.guidePage(Integer.parseInt(param(p, "id")), "en".equals(param(p, "lang")));
            return page == null ? notFound() : new Reply(200, "text/html;charset=utf-8", page);
        } else if (cloud.page(path) != null) {
            return new Reply(200, "text/html;charset=utf-8", cloud.page(path));
        }
        String data = param(new QueryStringDecoder(body, StandardCharsets.UTF_8, false).parameters(), "data");
        JSONObject r = cloud.api(path, new JSONObject(data == null ? "{}" : data), base);
        return r == null ? notFound() : json(r);
    }

    private Reply infrared(String path, Map<String, List<String>> p, String body) throws Exception {
        JSONObject q = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        switch (path) {
            case "/infrared/iptv/brandlist":
                return json(cloud.lib.setTopBoxBrands());
            case "/infrared/brand":
                return json(new JSONObject().put("brands", cloud.lib.brands(q.optInt("brand"))));
            case "/infrared/remotelist":
                return json(cloud.lib.remotes(q.optInt("deviceId"), q.optInt("brand"), false));
            case "/infrared/defined/keys":
                return json(new JSONObject().put("keys", cloud.lib.definedKeys(Long.parseLong(param(p, "id")))));
            case "/infrared/code":
                return json(new JSONObject().put("defines", cloud.lib.remotes(0, Integer.parseInt(param(p, "id")), true)));
            default:
                return notFound();
        }
    }

    /** The update server: product versions, firmware images ("product version") and code files. */
    private Reply update(String path, Map<String, List<String>> p) throws Exception {
        synchronized (cloud) {
            if (path.equals("/update/ir/version")) {
                String product = param(p, "productName");
                String v = product == null || !cloud.versions.containsKey(product) ? "" : cloud.versions.get(product);
                return json(new JSONObject().put("product", new JSONObject().put("version", v)
                        .put("path", v.isEmpty() ? "" : product + "/" + v + ".bin").toString()));
            } else if (path.equals("/update/ir/plug")) {
                String[] f = String.valueOf(param(p, "path")).replace(".bin", "").split("/");
                if (f.length == 2 && f[1].equals(cloud.versions.get(f[0]))) {
                    return new Reply(200, "application/octet-stream", f[0] + " " + f[1]);
                }
            } else if (path.equals("/update/ir/download")) {
                String file = cloud.lib.codeFile(String.valueOf(param(p, "path")));
                if (file != null) {
                    return new Reply(200, "text/plain;charset=utf-8", file);
                }
            } else if (path.equals("/update/wifiplug/download") || path.equals("/update/acl/download")) {
                String product = path.contains("wifiplug") ? "wifiplug" : "acl";
                if (cloud.versions.get(product).equals(param(p, "version"))) {
                    return new Reply(200, "application/octet-stream", product + " " + param(p, "version"));
                }
            }
            return notFound();
        }
    }

    private Reply hook(String name, Map<String, List<String>> p, String body) throws Exception {
        String sn = param(p, "sn");
        JSONObject r = new JSONObject().put("result", 0);
        switch (name) {
            case "code": {
                String code = lastCode(param(p, "account"));
                return json(code == null ? r.put("result", 1) : r.put("code", code));
            }
            case "expireCode":
                expireCode(param(p, "account"));
                break;
            case "pairing":
                r.put("iSn", pairingMode(param(p, "bssid"), Integer.decode(param(p, "type"))));
                break;
            case "capture":
                captureNext(sn, param(p, "result"));
                break;
            case "pick":
                pickCapture(sn, Integer.parseInt(param(p, "deviceId")), param(p, "mKeyfile"), Integer.parseInt(param(p, "key")));
                break;
            case "sensor":
                setSensor(sn, param(p, "temperature"), Integer.parseInt(param(p, "humidity")));
                break;
            case "air":
                setAirInfo(sn, Integer.parseInt(param(p, "pm25")), Integer.parseInt(param(p, "co2")),
                        Integer.parseInt(param(p, "methanal")), Integer.parseInt(param(p, "airQuality")));
                break;
            case "online":
                setOnline(sn, !"0".equals(param(p, "online")));
                break;
            case "hubs":
                setHubPairing(!"0".equals(param(p, "pairing")));
                break;
            case "update":
                setUpdateVersion(param(p, "product"), param(p, "version"));
                break;
            case "notice":
                if (param(p, "start") == null) {
                    clearNotice();
                } else {
                    setNotice(Long.parseLong(param(p, "start")), Long.parseLong(param(p, "end")));
                }
                break;
            case "devices":
                return json(devices());
            case "feedback":
                return json(feedback());
            case "esptouch": {
                // The EsptouchTask stand-in hands over what the phone broadcasts (form field data=JSON).
                String data = param(new QueryStringDecoder(body, StandardCharsets.UTF_8, false).parameters(), "data");
                r.put("devices", cloud.esptouch(new JSONObject(data == null ? "{}" : data).optString("ssid")));
                break;
            }
            default:
                return notFound();
        }
        return json(r);
    }

    /** First handler of every connection: picks the app's TCP frames or HTTP by the first four bytes. */
    private final class Sniffer extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            if (in.readableBytes() < 4) {
                return;
            }
            ChannelPipeline pipeline = ctx.pipeline();
            if (in.getInt(in.readerIndex()) == ConstantValue.FLAG) {
                pipeline.addLast(new XHCMessageDecoder(), new XHCMessageEncoder(), new TcpHandler());
            } else {
                pipeline.addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new HttpHandler());
            }
            pipeline.remove(this);
        }
    }

    private final class TcpHandler extends ChannelHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            cloud.onFrame(ctx.channel(), (XhcMessage) msg);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            cloud.onClose(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    private final class HttpHandler extends ChannelHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            FullHttpRequest req = (FullHttpRequest) msg;
            Reply r;
            try {
                CharSequence host = req.headers().get(HttpHeaderNames.HOST);
                r = route(req.uri(), req.content().toString(StandardCharsets.UTF_8),
                        "http://" + (host == null ? "127.0.0.1:" + port : host));
            } catch (IllegalArgumentException e) {
                r = new Reply(400, "application/json;charset=utf-8", "{\"result\":1,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
            } catch (Exception e) {
                e.printStackTrace();
                r = new Reply(500, "application/json;charset=utf-8", "{\"result\":1}");
            }
            boolean keepAlive = HttpHeaderUtil.isKeepAlive(req);
            ReferenceCountUtil.release(req);
            DefaultFullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(r.status), Unpooled.wrappedBuffer(r.body));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, r.type);
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, r.body.length);
            if (keepAlive) {
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
