/*
 * Filters incoming messages by command and mode id and hands the matches to a subclass on the
 * Handler's thread. An observable such as DataLooked passes each XhcMessage to update, which
 * parses its data as JSON and checks it against the registered pairs. Each match is posted to the
 * Handler, which calls respondAndUpdata. The Handler binds to the constructing thread's Looper, so
 * instances must be built on a thread that has one.
 */
package com.valvito.threeinone.info;

import android.os.Handler;
import android.os.Message;

import com.syrora.message.XhcMessage;
import com.valvito.threeinone.model.OrderModel;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataLook
        implements Observer {
    /**
     * 主要是用来管理Order对象
     */
    private ConcurrentLinkedQueue<OrderModel> orderArray = new ConcurrentLinkedQueue<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            respondAndUpdata((XhcMessage) msg.obj);
        }
    };

    /**
     * mdos {5, 7} with code 3 registers orders (5,3) and (7,3).
     */
    public DataLook(int[] mdos, int code) {
        for (int i = 0; i < mdos.length; i++) {
            addOrder(new OrderModel(mdos[i], code));
        }
    }

    public DataLook() {

    }

    /**
     * 添加关注的命令
     */
    public void addOrder(OrderModel order) {
        this.orderArray.add(order);
    }

    public void clearOrder() {
        this.orderArray.clear();
    }

    @Override
    public void update(Observable observable, Object obj) {
        try {
            XhcMessage msg = (XhcMessage) obj;
            JSONObject object = new JSONObject(msg.data);
            synchronized (orderArray) {
                for (OrderModel order : orderArray) {
                    // Each matching order posts its own message, so a duplicated pair runs
                    // respondAndUpdata twice for one message. A missing "cmd" or "modeID" key
                    // throws JSONException, and the message is dropped.
                    if (order.getCmd() == object.getInt("cmd")
                            && order.getModelID() == object.getInt("modeID")) {
                        Message ms = new Message();
                        ms.what = 1;
                        ms.obj = msg;
                        handler.sendMessage(ms);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 响应并刷新
     */
    protected abstract void respondAndUpdata(XhcMessage msg);
}
