package com.pelrarix.pericoach;

import java.io.OutputStream;
import java.io.PrintStream;

public final class StartTestSupport {
    private StartTestSupport() {
    }

    /** Output for an AppHost whose prints a test does not need. */
    public static PrintStream quiet() {
        return new PrintStream(OutputStream.nullOutputStream());
    }
}
