// Stand-in for the Baidu map SDK's internal map surface view "aa" (not served): an empty View the
// MapView stand-in holds as its first child, so code that hides it by type finds it.
package com.baidu.mapsdkplatform.comapi.map;

import android.content.Context;
import android.view.View;

public class aa extends View {
    public aa(Context context) {
        super(context);
    }
}
