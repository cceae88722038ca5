// Stand-in for the Baidu speech SDK's EventManager (a cloud speech SDK, not served).
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
