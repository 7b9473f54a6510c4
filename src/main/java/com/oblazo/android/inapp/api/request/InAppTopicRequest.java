package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;

/**
 * Request of the in-app topics of the application.
 */
public class InAppTopicRequest extends BaseRequest {

    public InAppTopicRequest(Context context) {
        super(context);
    }

    /**
     * Prepares the query of the topic list.
     *
     * @return this request
     */
    public BaseRequest getTopics() {
        // The platform is always android here; the Harmony flag is not read.
        this.params = "platform=android";
        return this;
    }
}
