/*
 * Starts the app through AppHost with output sent to the console, then prints the configured start
 * URL and, for each plugin entry in the app's config.xml, whether the plugin manager actually
 * loaded it. The script path comes from the "script" system property, with a file under test
 * resources as default. Each step runs in its own try block, so a bad line is reported and the
 * rest of the script still runs.
 */
package com.pelrarix.pericoach;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start example: starts the app as Android does and runs a script of steps, one a line,
 * printing what each gives back. Run by the README's start command; it asserts nothing.
 *   call SERVICE ACTION JSONARGS | tap VIEW_ID_NAME | squeeze PERCENT | wait SECONDS
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost(System.out);
        System.out.println("start URL: " + Config.getStartUrl());
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(host.getActivity());
        for (PluginEntry entry : parser.getPluginEntries()) {
            // A null from the plugin manager means the service is declared in config.xml but was
            // not loaded.
            boolean loaded = host.getPluginManager().getPlugin(entry.service) != null;
            System.out.println("service " + entry.service + " -> " + entry.pluginClass + (loaded ? "" : " (not loaded)"));
        }
        String script = System.getProperty("script", "src/test/resources/start-example.txt");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            // At most four fields, so the JSON arguments keep their own spaces: "call DataSource
            // SaveSurvey [\"a\", \"b c\"]" puts the whole array in step[3].
            String[] step = line.split("\\s+", 4);
            try {
                switch (step[0]) {
                    case "call":
                        // A call with no arguments is sent an empty JSON array.
                        boolean taken = host.call(step[1], step[2], step.length > 3 ? step[3] : "[]");
                        if (!taken)
                            System.out.println("not handled: " + step[1] + " " + step[2]);
                        break;
                    case "tap":
                        host.tap(step[1]);
                        break;
                    case "squeeze":
                        host.squeeze(Integer.parseInt(step[1]));
                        break;
                    case "wait":
                        host.waitSeconds(Double.parseDouble(step[1]));
                        break;
                    default:
                        System.out.println("unknown step: " + step[0]);
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }
}
