// Stand-in for the AMap maps SDK's AlphaAnimation (a native map SDK, not served). Nothing is drawn
// here, so the fade is only kept.
package com.amap.api.maps.model.animation;

public class AlphaAnimation {
    public final float fromAlpha;
    public final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }
}
