package com.velledex.EVMobile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** Reads what the stand-in recorders kept, from the log that TCCORE_LOG names. */
public class Recorders {

    /** The last value the recorder at host:port logged for what, or -1. */
    public static long last(String hostPort, String what) throws Exception {
        Path log = Paths.get(System.getenv("TCCORE_LOG"));
        if (!Files.exists(log)) return -1;
        List<String> lines = Files.readAllLines(log);
        long value = -1;
        for (String line : lines)
            if (line.startsWith(hostPort + " " + what + " ")) value = Long.parseLong(line.substring(line.lastIndexOf(' ') + 1));
        return value;
    }
}
