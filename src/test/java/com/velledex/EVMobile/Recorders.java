package com.velledex.EVMobile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reads what the stand-in recorders kept, from the log that TCCORE_LOG names. */
public class Recorders {

    /** The values the recorder at host:port logged for what, oldest first. */
    public static List<Long> logged(String hostPort, String what) throws Exception {
        Path log = Paths.get(System.getenv("TCCORE_LOG"));
        List<Long> values = new ArrayList<>();
        if (!Files.exists(log)) return values;
        for (String line : Files.readAllLines(log))
            if (line.startsWith(hostPort + " " + what + " ")) values.add(Long.parseLong(line.substring(line.lastIndexOf(' ') + 1)));
        return values;
    }
}
