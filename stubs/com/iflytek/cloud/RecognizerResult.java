// Stand-in for the iFly speech SDK's RecognizerResult (a cloud speech SDK, not served): a result in
// the SDK's JSON form, {"sn":1,"ls":true,"ws":[{"cw":[{"w":"word"}]},...]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
