// Stand-in for Polar MediaVoice: the pixel service; logs the pixels it is handed and sends none.
package me.polar.mediavoice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

public class PixelService extends IntentService {

    public PixelService() {
        super("PixelService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null
                || !intent.getBooleanExtra("me.polar.mediavoice.PixelService.LOGGING_ENABLED", false)) {
            return;
        }
        String event = intent.getStringExtra("me.polar.mediavoice.PixelService.EVENT_DESCRIPTION");
        Parcelable[] uris = intent.getParcelableArrayExtra("me.polar.mediavoice.PixelService.URI_ARRAY");
        if (uris != null) {
            for (Parcelable uri : uris) {
                android.util.Log.d("PixelService", event + ": " + uri);
            }
        }
    }
}
