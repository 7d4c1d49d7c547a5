package com.valvito.threeinone;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Robolectric, with the stand-in cloud started first on a free port (once per run) and the app's server
 * setting pointed at it, so the app reaches it from its very start (SyroraApplication.onCreate).
 */
public class AppRunner extends RobolectricTestRunner {
    private static StandInServer server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppRunner.class) {
            if (server == null) {
                try {
                    server = StandInServer.start(0);
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
                System.setProperty("syrora.server", "127.0.0.1:" + server.port());
            }
        }
    }
}
