package com.welrara.mediacenter;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Test rule: the backend replacement on 127.0.0.1:10099 for each test, stopped after it even when it fails. */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(10099);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops it now, for a test of an unreachable server. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
