/*
 * Builds the tracking URL for one event from the event, a copy of the ad, device data and app
 * package info, and sends it to PixelService in an Intent. The base URI defaults to PROD_URI, and
 * setTrackingBaseUri can replace it. uri() collects every parameter in a map, then appends them in
 * sorted key order, dropping null values. track() must be given a Context that can start services.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MVAPixel {
    enum Kind {
        IMPRESSION,
        CLICK,
        PAGE_VIEW,
        PING,
    }

    private static final Uri PROD_URI = Uri.parse("http://valyria-cdn.polarmobile.com/nt");

    private final Context mContext;
    private final MVADevice mDevice;
    private final Log mLog;
    private final Kind mEventKind;
    private final String mPropertyID;
    private final MVAEvent mEvent;
    private final NativeAd mAd;
    private final String mPath;
    private final Double mTimeSpentSeconds;
    private Uri mTrackingBaseUri;

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own. US symbols keep a dot as the
     * separator on any device locale, e.g. 12.34 gives "12.3" and 3 gives "3.0".
     */
    private static final ThreadLocal<DecimalFormat> mTimeSpentFormatter = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
        }
    };

    /**
     * Maps each Kind to the one-letter value sent as the "t" parameter; all four kinds have an
     * entry.
     */
    private static final Map<Kind, String> EVENT_KIND_STRINGS = new HashMap<Kind, String>();

    static {
        EVENT_KIND_STRINGS.put(Kind.IMPRESSION, "i");
        EVENT_KIND_STRINGS.put(Kind.CLICK, "c");
        EVENT_KIND_STRINGS.put(Kind.PAGE_VIEW, "p");
        EVENT_KIND_STRINGS.put(Kind.PING, "x");
    }

    MVAPixel(final Context context, final MVADevice device, final Log log, final Kind eventKind,
             final String propertyID, final MVAEvent event, final NativeAd ad, final String path,
             final Double timeSpentSeconds) {
        mContext = context;
        // A null device is replaced by a default MVADevice.
        mDevice = (device != null) ? device : new MVADevice();
        mLog = log;
        mEventKind = eventKind;
        mPropertyID = propertyID;
        mEvent = event;
        // Copies the ad; a null ad makes the NativeAd copy constructor throw
        // IllegalArgumentException.
        mAd = new NativeAd(ad);
        mPath = path;
        mTimeSpentSeconds = timeSpentSeconds;
        mTrackingBaseUri = PROD_URI;
    }

    MVAPixel(final MVAPixel other) {
        this(other.mContext, other.mDevice, other.mLog, other.mEventKind, other.mPropertyID,
                other.mEvent, other.mAd, other.mPath, other.mTimeSpentSeconds);
        // Set after this(), because the delegated constructor resets the base to PROD_URI.
        mTrackingBaseUri = other.mTrackingBaseUri;
    }

    /**
     * Returns the debug pixel tracking base URI for a given pixel ID.
     * @param name The name of the debug pixel.
     * @return The debug pixel tracking base URI for a given pixel ID.
     */
    static final Uri debugBaseUri(final String name) {
        // Uri.encode keeps a name with spaces or slashes as a single path segment.
        return Uri.parse("http://meraxes-cdn.polarmobile.com/nativeads/v" + Config.SDK_VERSION
                + "/json/debugpixel/" + Uri.encode(name));
    }

    /**
     * Sets up so the pixel will be tracked at a given Uri.
     * @param u The Uri for the tracking pixel. If null, use production tracking server.
     */
    void setTrackingBaseUri(final Uri u) {
        if (null != u) {
            mTrackingBaseUri = u;
        } else {
            mTrackingBaseUri = PROD_URI;
        }
    }

    /**
     * Tracks the pixel. This generally means fetching the Uri for the pixel.
     */
    void track() {
        // The service receives its URIs as an array extra, so the single URI is wrapped in a
        // one-element array.
        Uri[] uris = new Uri[1];
        uris[0] = uri();

        Intent intent = new Intent(mContext, PixelService.class);

        // Attach extras
        intent.putExtra("me.polar.mediavoice.PixelService.LOGGING_ENABLED", mLog.getEnabled());
        intent.putExtra("me.polar.mediavoice.PixelService.URI_ARRAY", uris);
        intent.putExtra("me.polar.mediavoice.PixelService.EVENT_DESCRIPTION", mEvent.toString());

        // The request is handed to PixelService, so the fetch does not run on the caller's thread.
        mContext.startService(intent);
    }

    /**
     * Returns the Uri for this impression pixel.
     * @return The Uri for this impression pixel.
     */
    Uri uri() {
        Uri.Builder builder = mTrackingBaseUri.buildUpon();
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // Values may be null. "mvts" is null without a time spent, and "panp" is only added for
        // impressions; null entries are dropped below.
        paramMap.put("a", mEvent.getAicID());
        paramMap.put("c", mAd.getTag().getCreative().getInstance());
        paramMap.put("e", mEvent.getEventID());
        paramMap.put("l", mAd.getLabel());
        paramMap.put("mvts", stringFromTimeSpent(mTimeSpentSeconds));
        paramMap.put("n", 1);
        paramMap.put("oa", getAppVersion());
        paramMap.put("ob", getAppIdentifier());
        paramMap.put("om", mDevice.deviceModel());
        paramMap.put("ot", "g");
        paramMap.put("ov", mDevice.osVersion());
        paramMap.put("p", mPropertyID);
        paramMap.put("pag1", mAd.getUnit().analyticsLevel1());
        paramMap.put("pag2", mAd.getUnit().analyticsLevel2());

        /* If this is an impression, include the path. */
        if (Kind.IMPRESSION == mEventKind) {
            paramMap.put("panp", mPath);
        }

        paramMap.put("pas", mAd.getUnit().analyticsID());

        /* Page views also carry the "pvrt" parameter. */
        if (Kind.PAGE_VIEW == mEventKind) {
            paramMap.put("pvrt", "i");
        }

        paramMap.put("s", mEvent.getSessionID());
        paramMap.put("t", stringFromEventKind(mEventKind));
        // Lower-cased with a fixed locale so the ID's casing does not depend on the device
        // language.
        paramMap.put("u", mEvent.getUserID().toString().toLowerCase(Locale.US));
        paramMap.put("v", mEvent.getVicID());
        paramMap.put("w", sdkVersion());
        paramMap.put("y", "a");
        paramMap.put("z", "v" + Config.SDK_VERSION);

        // We want the parameters in alphabetical order.
        String[] paramArray = paramMap.keySet().toArray(new String[0]);
        Arrays.sort(paramArray);
        for (String key : paramArray) {
            Object obj = paramMap.get(key);
            // A null value omits the parameter entirely instead of sending it empty.
            if (null != obj) {
                String value = obj.toString();
                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build();
    }

    private static String stringFromTimeSpent(final Double d) {
        return (null == d) ? null : mTimeSpentFormatter.get().format(d.doubleValue());
    }

    private static String stringFromEventKind(final Kind eventKind) {
        return EVENT_KIND_STRINGS.get(eventKind);
    }

    private String getAppIdentifier() {
        return mContext.getPackageName();
    }

    private String getAppVersion() {
        // If the package is not found, the empty string stays. It is not null, so "oa" is still
        // sent with an empty value.
        String version = "";

        try {
            PackageManager pm = mContext.getPackageManager();
            version = Integer.toString(
                    pm.getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (final PackageManager.NameNotFoundException e) {
            // empty string
        }

        return version;
    }

    private static String sdkVersion() {
        return Config.SDK_VERSION;
    }
}
