/*
 * Holds a location outcome and turns it into a map with the keys status, code, title and reason,
 * for a channel reply.
 */
package com.lk361.flutter_plugin_amp;

import java.util.HashMap;

class LocationResult {
    private int code = 0;
    private int status = -1;
    private String title;
    private String reason;

    /**
     * Code stays 0 and reason is empty.
     */
    LocationResult(int status, String title) {
        this.status = status;
        this.title = title;
        reason = "";
    }
    /**
     * Status stays -1.
     */
    LocationResult(int code, String title, String reason) {
        this.code = code;
        this.title = title;
        this.reason = reason;
    }

    HashMap<String, Object> toJson() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("code", code);
        map.put("title", title);
        map.put("reason", reason);
        return map;
    }
}
