// Stand-in for the NewbieGuide library, which is not served here: a guide page laid over the
// activity, removed by a tap. Highlights are not drawn.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
