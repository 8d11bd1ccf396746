/*
 * Replays examples/login.txt line by line on an AirHost started through NewGame. It then steps
 * "wait 250" until the last event is a PayLogin. The test passes when that event carries a token
 * field and the host's printed output contains the expected "over the game" line.
 */
package com.s360.Extension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import airhost.AirHost;

import static org.junit.Assert.assertTrue;

/** The README's example, played by the AIR host as its start command does. */
@RunWith(RobolectricTestRunner.class)
public class ExampleScriptTest {

    @Test
    public void exampleLogsInWithANewAccountAndEndsWithPayLogin() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        AirHost host = NewGame.start(new PrintStream(output, true, "UTF-8"));
        try {
            for (String line : Files.readAllLines(new File("examples/login.txt").toPath(), StandardCharsets.UTF_8)) {
                host.step(line);
            }
            // Allows up to 40 waits of 250 ms, about 10 s. The script must already have produced
            // at least one event, since get(size - 1) on an empty list throws.
            for (int i = 0; i < 40 && !host.events().get(host.events().size() - 1).startsWith("PayLogin "); i++) {
                host.step("wait 250");
            }
        } finally {
            // stop sits in finally so a failing step does not leave the host running; the recorded
            // events are still read after it.
            host.stop();
        }
        List<String> events = host.events();
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("PayLogin ") && last.contains("\"token\":\""));
        assertTrue(output.toString("UTF-8").contains("over the game: [我的, 消息]"));
    }
}
