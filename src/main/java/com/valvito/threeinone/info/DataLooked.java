package com.valvito.threeinone.info;

import com.syrora.message.XhcMessage;

import java.util.Observable;

/**
 * Process-wide Observable that passes every incoming message to all registered observers.
 */
public class DataLooked extends Observable {
    private static DataLooked instance;

    public static synchronized DataLooked getDataLooked() {
        if (instance == null) {
            instance = new DataLooked();
        }
        return instance;
    }

    public synchronized void setData(XhcMessage msg) {
        // Without setChanged, notifyObservers does nothing, so both happen together for each message
        // (threads handing messages at once would otherwise clear each other's flag). Observers run on
        // the caller's thread.
        setChanged();
        notifyObservers(msg);
    }
}
