// Stand-in for com.google.android.gms.cast.framework.CastOptions (play-services-cast-framework,
// not served): the Cast options, chiefly the receiver application id.
package com.google.android.gms.cast.framework;

public class CastOptions {

    private String receiverApplicationId;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
