package kd.bos.logging;

import java.util.Arrays;

/**
 * Stand-in for the host platform: a log, written to standard error.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(String message, Object... args) {
        System.err.println("ERROR " + name + " " + message + " " + Arrays.toString(args));
    }
}
