/*
 * Checks that the shared DataLooked instance notifies an observer once for every setData call,
 * even when four threads call it at the same time; an AtomicInteger counts the notifications.
 */
package com.valvito.threeinone.info;

import static org.junit.Assert.assertEquals;

import com.syrora.message.XhcMessage;

import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Replies handed on at once, each from its own thread as SyroraMessageInterfaceCallBack does. */
public class DataLookedTest {

    @Test
    public void messagesHandedOnFromSeveralThreadsAtOnceEachReachAnObserver() throws Exception {
        final AtomicInteger reached = new AtomicInteger();
        Observer counter = (o, arg) -> reached.incrementAndGet();
        DataLooked.getDataLooked().addObserver(counter);
        // Holds every thread until all are started, so their setData calls overlap instead of
        // running one after another.
        final CountDownLatch start = new CountDownLatch(1);
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                    return;
                }
                for (int n = 0; n < 20000; n++) {
                    DataLooked.getDataLooked().setData(new XhcMessage());
                }
            });
            threads[i].start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        // Removed before asserting, so the singleton stops counting into this test's counter.
        DataLooked.getDataLooked().deleteObserver(counter);
        // Expects 4 threads × 20000 calls = 80000 notifications.
        assertEquals(4 * 20000, reached.get());
    }
}
