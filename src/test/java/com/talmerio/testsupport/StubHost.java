package com.talmerio.testsupport;

import java.io.IOException;

import stubserver.StubServer;

/** Brings the stub server up on 127.0.0.1:80 once per JVM, whichever Robolectric sandbox asks. */
public final class StubHost {
    public static synchronized void up() throws IOException {
        if (System.getProperty("stubserver.up") == null) {
            StubServer.start(80);
            System.setProperty("stubserver.up", "true");
        }
    }
}
