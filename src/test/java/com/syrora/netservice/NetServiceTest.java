/*
 * Tests the network library end to end against two local peers on free loopback ports: an
 * HttpServer that echoes form posts, and a Netty server that uses the library's own frame decoder
 * and encoder. One callback, registered once in initServices, releases connected when the TCP link
 * opens and puts every reply into the shared replies queue, which the TCP and HTTP tests poll with
 * a timeout. Two more tests run the decoder alone in an EmbeddedChannel, on a frame split across
 * reads and on a frame with junk bytes before it. stop closes the TCP link and the HTTP server
 * after all tests.
 */
package com.syrora.netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.message.XhcMessage;
import com.syrora.service.CodeService;
import com.syrora.service.UserService;
import com.syrora.service.base.BaseValue;
import com.syrora.tcp.XHCMessageDecoder;
import com.syrora.tcp.XHCMessageEncoder;
import com.syrora.util.AES;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The library carries a request to the server and hands the reply to the callback. */
public class NetServiceTest {
    /**
     * Shared by every test, since the single callback adds each reply the library delivers here.
     */
    private static final BlockingQueue<XhcMessage> replies = new LinkedBlockingQueue<>();
    /**
     * Counted down once, by the callback's connect, so the TCP test can wait for the link before
     * sending.
     */
    private static final CountDownLatch connected = new CountDownLatch(1);
    private static HttpServer http;

    @BeforeClass
    public static void initServices() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                echo(exchange);
            } catch (Exception e) {
                // HttpHandler.handle may only throw IOException, so JSON and decoding errors from
                // echo are wrapped in one.
                throw new java.io.IOException(e);
            }
        });
        http.start();
        BaseValue.ServerConfig.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        ServiceApi.getInstance().init(new ISyroraHandlerCallBack() {
            public void connect() { connected.countDown(); }
            public void disconnect() { }
            public void handlerMessage(XhcMessage msg) { replies.add(msg); }
            public void exceptionCaught(Throwable cause) { }
        });
    }

    /** The HTTP peer answers with the cmd, modeID and uName it got, and the path it was sent to. */
    private static void echo(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The body must be a form of the shape data=<url-encoded JSON>; the prefix is cut off
        // before decoding, and a body without it makes the JSON parse or the getInt calls throw.
        JSONObject sent = new JSONObject(URLDecoder.decode(form.substring("data=".length()), "UTF-8"));
        byte[] body = new JSONObject().put("cmd", sent.getInt("cmd")).put("modeID", sent.getInt("modeID"))
                .put("path", exchange.getRequestURI().getPath()).put("uName", sent.getString("uName"))
                .toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @AfterClass
    public static void stop() {
        // Closes the TCP connection opened by the TCP test, so no client link outlives the class.
        ServiceApi.getInstance().getService(NetService.class).stopTcp();
        http.stop(0);
    }

    @Test
    public void tcpRequestGoesOutEncryptedAndTheReplyComesBackDecrypted() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        BlockingQueue<XhcMessage> received = new LinkedBlockingQueue<>();
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            // The server pipeline runs in order: a tap that copies the raw bytes, the library's
            // decoder and encoder, then a handler that records each decoded message and answers
            // it.
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new ChannelHandlerAdapter() {
                                @Override
                                public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                                    ByteBuf buf = (ByteBuf) msg;
                                    byte[] bytes = new byte[buf.readableBytes()];
                                    // getBytes with an explicit index leaves readerIndex where it
                                    // was, so the same bytes are still unread when the message is
                                    // passed on.
                                    buf.getBytes(buf.readerIndex(), bytes);
                                    synchronized (wire) { wire.write(bytes); }
                                    // Forwards the untouched buffer; without this the decoder
                                    // would never see the frame and no reply would be sent.
                                    ctx.fireChannelRead(msg);
                                }
                            });
                            ch.pipeline().addLast(new XHCMessageDecoder(), new XHCMessageEncoder());
                            ch.pipeline().addLast(new ChannelHandlerAdapter() {
                                @Override
                                public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                                    XhcMessage in = (XhcMessage) msg;
                                    received.add(in);
                                    XhcMessage reply = new XhcMessage();
                                    reply.modeID = in.modeID;
                                    reply.cmd = in.cmd;
                                    reply.setData("{\"cmd\":1521,\"modeID\":21,\"result\":0,\"uId\":7}");
                                    ctx.writeAndFlush(reply);
                                }
                            });
                        }
                    }).bind("127.0.0.1", 0).sync().channel();
            NetService net = ServiceApi.getInstance().getService(NetService.class);
            // The client must point at the server's actual port, and the connect callback must
            // have fired before login, or the request has no open link to go out on.
            net.setConnect("127.0.0.1", ((InetSocketAddress) server.localAddress()).getPort());
            net.connectToServer();
            assertTrue(connected.await(10, TimeUnit.SECONDS));

            // This login must go out as cmd 1521 in mode 21 with the password "secret" in its JSON
            // body, as the next assertions check.
            ServiceApi.getInstance().getService(UserService.class).login("13800000000", "secret", 0, 3, 2, "uuid");

            XhcMessage in = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(in);
            assertEquals(21, in.modeID);
            assertEquals(1521, in.cmd);
            assertEquals("secret", new JSONObject(in.data).getString("uPassword"));
            String onWire;
            // Drops the first 16 bytes, the four-int header in the same layout frame builds, so
            // that only the body remains for the checks below.
            synchronized (wire) { onWire = new String(wire.toByteArray(), 16, wire.size() - 16, StandardCharsets.UTF_8); }
            assertFalse(onWire.contains("secret"));
            // The body on the wire must be the AES encryption of the JSON the server-side decoder
            // produced, so the decoder decrypts it.
            assertEquals(in.data, AES.decrypt(onWire));

            XhcMessage reply = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply);
            assertEquals(1521, reply.cmd);
            assertEquals(7, new JSONObject(reply.data).getInt("uId"));
        } finally {
            group.shutdownGracefully();
        }
    }

    @Test
    public void httpRequestReachesThePathAndItsBodyReachesTheCallback() throws Exception {
        // getCode goes over HTTP; the echoed path and cmd 1511 show which endpoint and command the
        // library picked for it.
        ServiceApi.getInstance().getService(CodeService.class).getCode("someone@example.org", 0, 1);
        XhcMessage reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        JSONObject body = new JSONObject(reply.data);
        assertEquals("/user/identifycode", body.getString("path"));
        assertEquals(1511, body.getInt("cmd"));
        assertEquals("someone@example.org", body.getString("uName"));
    }

    private static ByteBuf frame(int modeID, int cmd, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        // Builds a raw frame: a fixed leading int, then modeID, cmd and body length, 16 bytes in
        // all, followed by the UTF-8 body.
        return Unpooled.buffer().writeInt(120104099).writeInt(modeID).writeInt(cmd).writeInt(data.length).writeBytes(data);
    }

    @Test
    public void aFrameSplitAcrossReadsIsDecodedOnceWhole() {
        EmbeddedChannel ch = new EmbeddedChannel(new XHCMessageDecoder());
        // The body {"cmd":2534} is 12 bytes, so the whole frame is 16 + 12 = 28 bytes.
        ByteBuf whole = frame(2, 2534, "{\"cmd\":2534}");
        // 10 bytes are less than the 16-byte header, so the decoder must emit nothing yet.
        ch.writeInbound(whole.readBytes(10));
        assertEquals(null, ch.readInbound());
        // 22 bytes are now in: the full header plus 6 of the 12 body bytes, still not a whole
        // frame.
        ch.writeInbound(whole.readBytes(12));
        assertEquals(null, ch.readInbound());
        // The remaining 6 bytes complete the frame, and only now is exactly one message decoded.
        ch.writeInbound(whole);
        XhcMessage msg = (XhcMessage) ch.readInbound();
        assertEquals(2534, msg.cmd);
        assertEquals("{\"cmd\":2534}", msg.data);
    }

    @Test
    public void junkBeforeTheMarkerIsSkipped() throws Exception {
        EmbeddedChannel ch = new EmbeddedChannel(new XHCMessageDecoder());
        XhcMessage plain = new XhcMessage();
        plain.modeID = 20;
        plain.cmd = 9500;
        plain.data = "{\"time\":\"x\"}";
        EmbeddedChannel enc = new EmbeddedChannel(new XHCMessageEncoder());
        enc.writeOutbound(plain);
        // Encoding through the real encoder gives a frame with an encrypted body, so the decoder
        // is tested on what a peer would actually send.
        ByteBuf encrypted = (ByteBuf) enc.readOutbound();
        // Puts 8 junk bytes, the ints 7 and -1, before the frame; the decoder must skip them and
        // still decode the frame.
        ch.writeInbound(Unpooled.buffer().writeInt(7).writeInt(-1).writeBytes(encrypted));
        XhcMessage msg = (XhcMessage) ch.readInbound();
        assertEquals(9500, msg.cmd);
        assertEquals("{\"time\":\"x\"}", msg.data);
    }
}
