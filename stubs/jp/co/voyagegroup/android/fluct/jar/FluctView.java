// Stand-in for the fluct ad SDK's FluctView, which is not part of this project:
// no network and no ads, a solid grey box where the ad would show.
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class FluctView extends View {
    public FluctView(Context context) {
        this(context, null);
    }

    public FluctView(Context context, String mediaId) {
        super(context);
        int size = (int) (50 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setBackgroundColor(Color.GRAY);
    }

    public void destroy() {
        // no ad is loaded, so there is nothing to release
    }
}
