/*
 * Has no layout of its own. onCreate either leaves at once with a toast or sends a single info
 * request, and every reply path ends in finish, so the screen lives only as long as that request.
 * A successful reply is searched for a play address, which goes to the player screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.comics.hotoon.oversea.R;

/**
 * Plays a video of the partner's list (extra "tvId"): asks the partner's video info
 * (IQIYI_VIDEO_INFO_URL, as the list screen asks its lists) for the video's play address and
 * hands it to the player screen (AnimeViewActivity, extra "playUrl"), then closes.
 */
public class VideoViewActivity extends BaseActivity {

    /**
     * Request code that tags the info request; onRequestSuccess ignores replies carrying any other
     * code.
     */
    private static final int REQUEST_INFO = 110;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tvId = getIntent().getStringExtra("tvId");
        // A missing tvId is treated the same as having no network: the same toast, then close.
        if (TextUtils.isEmpty(tvId) || !CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        extraParams.clear();
        extraParams.put("apiKey", "YOUR_IQIYI_API_KEY");
        extraParams.put("tvId", tvId);
        sendRequest(ApiConstants.IQIYI_VIDEO_INFO_URL, true, REQUEST_INFO);
    }

    @Override
    protected void onRequestSuccess(String response, int requestCode) {
        super.onRequestSuccess(response, requestCode);
        // Replies to other requests return without finishing the screen.
        if (requestCode != REQUEST_INFO) return;
        String playUrl = null;
        // Only the reply code "A00000" is read as success; any other code leaves playUrl null and
        // ends in the unavailable toast.
        if (response != null && "A00000".equals(CommonUtils.getJsonValue(response, "code"))) {
            String data = CommonUtils.getJsonValue(response, "data");
            playUrl = CommonUtils.getJsonValue(data, "html5PlayUrl");
            if (TextUtils.isEmpty(playUrl)) {
                // html5PlayUrl is preferred, and playUrl is tried only when it is empty or
                // missing.
                playUrl = CommonUtils.getJsonValue(data, "playUrl");
            }
        }
        if (TextUtils.isEmpty(playUrl)) {
            Toast.makeText(this, R.string.extra_ui_video_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, AnimeViewActivity.class).putExtra("playUrl", playUrl));
        }
        // Reached on both outcomes, so the player screen replaces this one and back from the
        // player skips it.
        finish();
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
