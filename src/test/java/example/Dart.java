package example;

import java.util.List;
import java.util.stream.Collectors;

/** What the plugins sent to Dart, for the tests. */
public final class Dart {
    private Dart() {
    }

    /** The arguments of each call of the method sent to Dart so far. */
    public static List<Object> calls(HostActivity host, String method) {
        return host.toDart.stream().filter(toDart -> toDart.call.method.equals(method))
                .map(toDart -> toDart.call.arguments).collect(Collectors.toList());
    }

    /** Waits up to ten seconds for a call of the method; the last one's argument. */
    public static Object await(HostActivity host, String method) throws InterruptedException {
        HostActivity.runFor(10000, () -> !calls(host, method).isEmpty());
        List<Object> calls = calls(host, method);
        if (calls.isEmpty()) {
            throw new AssertionError("no " + method + " came");
        }
        return calls.get(calls.size() - 1);
    }
}
