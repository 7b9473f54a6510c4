package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;

/**
 * Request of the application's configuration for the in-app channel.
 */
public class InAppApplicationRequest extends BaseRequest {

    public InAppApplicationRequest(Context context) {
        super(context);
    }

    /**
     * Prepares the query of the application call.
     *
     * @return this request
     */
    public BaseRequest getApplicationRequest() {
        // Replaces any earlier params with the fixed in-app channel and Android platform query.
        this.params = "channel=inapp&platform=android";
        return this;
    }
}
