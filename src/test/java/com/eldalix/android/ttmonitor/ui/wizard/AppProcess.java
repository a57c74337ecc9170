package com.eldalix.android.ttmonitor.ui.wizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A device script run as an app process of its own: a JVM with the test class path (one
 * Robolectric app, its own app data), started as the README start does. Its output goes to
 * [dir]/[script].log.
 */
public final class AppProcess {
    final Process process;
    final File log;

    public AppProcess(Class<?> script, File dir) throws Exception {
        log = new File(dir, script.getSimpleName() + ".log");
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Dpairing.dir=" + dir.getAbsolutePath()));
        // The app's settings (ttm.*: servers and the like) reach the device as they reach this run.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("ttm.")) command.add("-D" + name + "=" + System.getProperty(name));
        }
        command.addAll(Arrays.asList("org.junit.runner.JUnitCore", script.getName()));
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    /** The script's output once it ended (within 6 minutes; else it is ended). */
    public String output() throws Exception {
        if (!process.waitFor(6, TimeUnit.MINUTES)) process.destroyForcibly().waitFor();
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }
}
