// Stand-in for the ad SDK's banner view (AdView), usable in a layout XML: the placeholder banner of BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Has no setAdSize or setAdUnitId, unlike the SDK's AdView.
 */
public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
