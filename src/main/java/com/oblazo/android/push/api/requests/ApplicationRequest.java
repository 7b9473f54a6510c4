package com.oblazo.android.push.api.requests;

import android.content.Context;
import android.net.Uri;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

/**
 * Request of the app's remote configuration; the app key travels in the header, the platform and
 * SDK version in the query.
 */
public class ApplicationRequest extends BaseRequest {

  public ApplicationRequest(Context context) {
    super(context);
    String platform = CorePreferenceUtils.getProductName(context);
    String version = CorePreferenceUtils.getProductVersion(context);
    // Both values are URI-encoded. Platform falls back to "android"; with no stored version,
    // sdkVersion is left out.
    params = "platform=" + Uri.encode(platform != null ? platform : "android")
        + (version != null ? "&sdkVersion=" + Uri.encode(version) : "");
  }
}
