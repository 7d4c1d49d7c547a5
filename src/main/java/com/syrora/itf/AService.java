/*
 * Base class for services: send packs the data, url, cmd, modeID and what into an XhcMessage and
 * hands it to this service's own MessageProducer for queueing.
 */
package com.syrora.itf;

import com.syrora.itf.impl.MessageProducer;
import com.syrora.message.XhcMessage;

/**
 * IService实现基类
 */
public abstract class AService implements IService {
    protected MessageProducer producer = new MessageProducer();

    protected void send(String data, String url, int cmd, int modeID, int what) throws Exception {
        XhcMessage msg = new XhcMessage();
        msg.modeID = modeID;
        msg.cmd = cmd;
        msg.setData(data);
        msg.url = url;
        msg.what = what;
        producer.sendMessage(msg);
    }

}
