/* Stand-in for the old AdMob SDK's banner view, an ad service that is not rebuilt here. */
package com.google.ads;

public class AdView {

    /** Releases the banner: the stand-in shows none. */
    public void destroy() {
    }
}
