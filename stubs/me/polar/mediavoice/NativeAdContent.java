// Stand-in for Polar MediaVoice: the content part of an ad, read from its raw JSON document.
package me.polar.mediavoice;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

final class NativeAdContent implements Serializable {

    /** The raw document, kept as text because JSONObject is not serializable. */
    private final String mRawContent;

    NativeAdContent(final JSONObject rawContent) {
        mRawContent = rawContent.toString();
    }

    NativeAdContent(final NativeAdContent other) {
        mRawContent = other.mRawContent;
    }

    JSONObject getRawContent() throws JSONException {
        return new JSONObject(mRawContent);
    }

    private JSONObject raw() {
        try {
            return getRawContent();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String nameOf(final JSONObject object) {
        return (object == null) ? null : object.optString("name", null);
    }

    String getTitle() {
        return raw().optString("title", null);
    }

    String getDescription() {
        return raw().optString("description", null);
    }

    String getAuthorName() {
        return nameOf(raw().optJSONObject("author"));
    }

    String getSponsorName() {
        return nameOf(raw().optJSONObject("sponsor"));
    }

    /** "pubDate" in milliseconds since the epoch, or null when absent. */
    Date getPubDate() {
        JSONObject raw = raw();
        return raw.has("pubDate") ? new Date(raw.optLong("pubDate")) : null;
    }

    Uri getDestination() {
        String link = raw().optString("link", null);
        return (link == null) ? null : Uri.parse(link);
    }

    NativeAd.ExperienceType getExperienceType() {
        try {
            return NativeAd.ExperienceType.valueOf(raw().optString("experienceType").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return NativeAd.ExperienceType.UNKNOWN;
        }
    }

    /** The "meta" object's fields as text. */
    Properties getCustomFields() {
        Properties fields = new Properties();
        JSONObject meta = raw().optJSONObject("meta");
        if (meta != null) {
            Iterator<String> keys = meta.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fields.setProperty(key, meta.optString(key));
            }
        }
        return fields;
    }

    /** The "image" href on the ad host, scaled to the given size; null when the ad has no image. */
    Uri getThumbnailImageUri(final String host, final long width, final long height) {
        JSONObject image = raw().optJSONObject("image");
        String href = (image == null) ? null : image.optString("href", null);
        if (href == null) {
            return null;
        }
        return new Uri.Builder().scheme("http").encodedAuthority(host).encodedPath(href)
                .appendQueryParameter("w", Long.toString(width))
                .appendQueryParameter("h", Long.toString(height)).build();
    }

    @Override
    public String toString() {
        return mRawContent;
    }
}
