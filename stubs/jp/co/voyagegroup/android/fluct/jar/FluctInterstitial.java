// Stand-in for the fluct ad SDK's FluctInterstitial, which is not part of this project:
// no network and no ads, a Toast where the interstitial would show.
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.widget.Toast;

public class FluctInterstitial {
    private final Context context;

    public FluctInterstitial(Context context, String mediaId) {
        this.context = context;
    }

    public void showIntersitialAd() {
        Toast.makeText(context, "Interstitial ad", Toast.LENGTH_SHORT).show();
    }
}
