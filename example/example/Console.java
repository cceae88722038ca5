/*
 * Runs one Robolectric test as an interactive session: main starts it through JUnit, and session
 * builds HostActivity, prints every call the plugins make to Dart, then reads commands from
 * standard input one line at a time. handle either drives Device or the host's platform views, or
 * by default turns the line into a channel call whose answer is printed. After each line the main
 * looper and started services get one short turn, then printStarted reports started activities,
 * new printer bytes and new toasts. decode and encode move arguments between JSON text and plain
 * maps, lists and values.
 */
package example;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host's console: starts HostActivity under Robolectric, then reads lines from standard
 * input and prints what comes back (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private HostActivity host;
    /**
     * How many toasts have been printed so far, compared with the shown count so each toast is
     * reported once.
     */
    private int toasts;

    public static void main(String[] args) {
        // The session test does all the work; failures print their traces, and the exit code is 0
        // only on success.
        org.junit.runner.Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Replies and Dart calls may print from threads other than the stdin reader; flushing at once
     * lets a process reading the pipe see each line as it is written.
     */
    private static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Test
    public void session() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.engine.getDartExecutor().setDartReceiver(
                (channel, call) -> out(channel + " <- " + call.method + " " + encode(call.arguments)));
        out("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and # comments skip the looper turn and the reports too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A failing command prints its exception and the session goes on; the looper still
            // runs afterwards.
            try {
                handle(line);
            } catch (Exception e) {
                out("failed: " + e);
            }
            // With zero time the loop body still runs once: it idles the looper, starts pending
            // services and sleeps 20 ms.
            HostActivity.runFor(0, null);
            printStarted();
        }
    }

    private void handle(String line) throws Exception {
        // At most three pieces, so the rest keeps its inner spaces: "ch m {"a": 1}" gives rest
        // {"a": 1}.
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : null;
        switch (words[0]) {
            case "wait":
                // Seconds as a decimal: "wait 1.5" runs for 1500 ms.
                HostActivity.runFor((long) (Double.parseDouble(words[1]) * 1000), null);
                return;
            case "install": {
                // Split fully: "install com.x 3 http https" installs version 3 handling http and
                // https; without a number the version is 1.
                String[] parts = line.split("\\s+");
                String[] schemes = parts.length > 3 ? java.util.Arrays.copyOfRange(parts, 3, parts.length) : new String[0];
                Device.install(parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 1, schemes);
                out("installed " + parts[1]);
                return;
            }
            case "wifi":
                Device.wifi(words[1]);
                out("wifi gateway " + words[1]);
                return;
            case "build":
                Device.build(words[1], rest == null ? "" : rest);
                out("build " + words[1] + " " + rest);
                return;
            case "scan":
                // substring(5) drops "scan "; a bare "scan" passes null, a failed read.
                Device.scan(words.length > 1 ? line.substring(5).trim() : null);
                return;
            case "dispose":
                host.disposeView(Integer.parseInt(words[1]));
                out("view " + words[1] + " disposed");
                return;
            case "bluetooth": {
                String[] parts = line.split("\\s+", 3);
                Device.bluetooth(parts[1], parts[2]);
                out("paired printer " + parts[1] + " " + parts[2]);
                return;
            }
            case "location": {
                String[] parts = line.split("\\s+");
                Device.location(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                out("location " + parts[1] + " " + parts[2]);
                return;
            }
            case "tap": {
                String[] parts = line.split("\\s+");
                host.tap(Integer.parseInt(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
                out("tapped view " + parts[1] + " at " + parts[2] + "," + parts[3]);
                return;
            }
            case "microphone":
                // A path with spaces is rejoined with single spaces; 11 is the length of
                // "microphone ".
                Device.microphone(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(rest == null ? words[1] : words[1] + " " + rest)));
                out("microphone hears " + line.substring(11).trim());
                return;
            case "view": {
                // Four pieces keep JSON arguments with spaces whole, as in "view type 7 {"x": 1}".
                String[] parts = line.split("\\s+", 4);
                int id = Integer.parseInt(parts[2]);
                host.createView(parts[1], id, parts.length > 3 ? decode(parts[3]) : null);
                out("view " + parts[1] + " " + id + " shown");
                return;
            }
            default:
                // Any other word is a channel name and the second word its method; a line with one
                // word throws here and prints as failed.
                call(words[0], words[1], rest == null ? null : decode(rest));
        }
    }

    private void call(String channel, String method, Object arguments) throws InterruptedException {
        HostActivity.Reply reply = new HostActivity.Reply();
        // Set before the call, so an answer given during the call prints at once and a later one
        // prints whenever it arrives.
        reply.onAnswer = () -> out(answer(reply));
        host.call(channel, method, arguments, reply);
        HostActivity.runFor(0, null);
        // "no reply" when the call wasn't delivered, "no reply yet" when delivered but not
        // answered within the looper turn.
        if (!reply.answered()) {
            out("no reply" + (reply.delivered ? " yet" : ""));
        }
    }

    /**
     * Any kind other than reply or error is the notImplemented answer.
     */
    private static String answer(HostActivity.Reply reply) {
        switch (reply.kind) {
            case "reply":
                return "reply " + encode(reply.value);
            case "error":
                return "error " + reply.errorCode + " " + reply.errorMessage + " " + encode(reply.value);
            default:
                return "notImplemented";
        }
    }

    private void printStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of activities the app started since the last report.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            StringBuilder s = new StringBuilder("started activity");
            if (intent.getComponent() != null) {
                s.append(" component=").append(intent.getComponent().flattenToShortString());
            }
            if (intent.getAction() != null) {
                s.append(" action=").append(intent.getAction());
            }
            if (intent.getData() != null) {
                s.append(" data=").append(intent.getData());
            }
            Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
            if (stream != null) {
                s.append(" stream=").append(stream);
            }
            out(s.toString());
        }
        // Taking and resetting the bytes while holding the stream's lock means each byte is
        // reported once even while the app keeps writing.
        Device.printers().forEach((mac, printer) -> {
            byte[] got;
            synchronized (printer) {
                got = printer.toByteArray();
                printer.reset();
            }
            if (got.length > 0) {
                out("printer " + mac + " received " + got.length + " bytes: " + escape(got));
            }
        });
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            out("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Printable ASCII as it is, every other byte as \\xNN. */
    private static String escape(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Bytes are signed, so every byte at or above 0x80 fails this test; the backslash is
            // escaped so output can't be mistaken for an escape.
            if (b >= 0x20 && b < 0x7f && b != '\\') {
                s.append((char) b);
            } else {
                // Masking prints the unsigned value: byte -1 becomes \xff.
                s.append(String.format("\\x%02x", b & 0xff));
            }
        }
        return s.toString();
    }

    /** A JSON argument as Flutter's standard codec delivers it; text that is no JSON stays a String. */
    static Object decode(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            // Text left after the first value means the line isn't one JSON value, so "1 2" stays
            // the string "1 2".
            if (tokener.more()) {
                return text;
            }
            return plain(value);
        } catch (JSONException e) {
            return text;
        }
    }

    /**
     * Converts nested objects and arrays recursively into HashMap and ArrayList; JSON null becomes
     * Java null.
     */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String encode(Object value) {
        if (value == null || value instanceof String) {
            return String.valueOf(value);
        }
        // Strings print without quotes and null prints as null; other values print as their JSON
        // form.
        return String.valueOf(JSONObject.wrap(value));
    }
}
