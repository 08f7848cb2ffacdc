// Stand-in for the ad SDK's banner view (AdView), usable in a layout XML: the placeholder banner of g3.h_2.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends g3.h_2 {

    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
