// Stand-in for the ad SDK's ad request (AdRequest) and its builder (AdRequest.Builder). The stand-in ad
// network needs nothing from a request, so the request only carries the builder it was made from (a).
package com.google.android.gms.ads;

public class AdRequest {

    public final Builder a;

    public AdRequest(Builder builder) {
        this.a = builder;
    }

    /**
     * Unlike the SDK's Builder, has no build() method.
     */
    public static class Builder {

        public Builder() {
        }
    }
}
