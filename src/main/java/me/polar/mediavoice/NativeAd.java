package me.polar.mediavoice;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable object representing one native ad.
 *
 * Its state has three parts: "tag", "content" and "unit".
 */
public final class NativeAd implements Serializable {
    /**
     * Must change when the serialized fields change incompatibly. Streams with another value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The native ad tag.
     */
    private final NativeAdTag mTag;

    /**
     * The native ad content.
     */
    private final NativeAdContent mContent;

    /**
     * The native ad unit.
     */
    private final NativeAdUnit mUnit;

    /**
     * A UUID identifying this NativeAd instance uniquely.
     */
    private final UUID mUUID;

    /**
     * The host value used for ad URLs.
     */
    private final String mHost;

    /**
     * The property ID.
     */
    private final String mPropertyID;

    /**
     * The label.
     */
    private final String mLabel;

    /**
     * Enum representing the native ad's experience type.
     */
    public enum ExperienceType {
        INBOUND,
        OUTBOUND,
        UNKNOWN
    }

    /**
     * Copy constructor.
     *
     * @param other The other NativeAd to copy.
     */
    public NativeAd(final NativeAd other) {
        // A null source is rejected instead of failing later on field access.
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }

        mTag = new NativeAdTag(other.mTag);
        mContent = new NativeAdContent(other.mContent);
        mUnit = other.mUnit.copy();
        mUUID = other.mUUID;
        mHost = other.mHost;
        mPropertyID = other.mPropertyID;
        mLabel = other.mLabel;
    }

    /**
     * Standard constructor for NativeAd.
     *
     * @param tag Tag portion.
     * @param content Content portion.
     * @param unit Unit portion.
     * @param host Host.
     * @param propertyID VIC's property ID.
     * @param label Label associated with the ad's placement.
     */
    NativeAd(final NativeAdTag tag, final NativeAdContent content, final NativeAdUnit unit,
             final String host, final String propertyID, final String label) {
        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }

        if (content == null) {
            throw new IllegalArgumentException("content is null");
        }

        if (unit == null) {
            throw new IllegalArgumentException("unit is null");
        }

        if (propertyID == null) {
            throw new IllegalArgumentException("propertyID is null");
        }

        if (propertyID.isEmpty()) {
            throw new IllegalArgumentException("propertyID is empty");
        }

        mTag = new NativeAdTag(tag);
        mContent = new NativeAdContent(content);
        mUnit = unit.copy();

        // Each ad built here gets a new random UUID. Only the copy constructor carries one over.
        mUUID = UUID.randomUUID();

        mHost = host;
        mPropertyID = propertyID;
        mLabel = label;
    }

    /**
     * Returns a thumbnail image URI with the specified dimensions.
     *
     * @param width Desired image width.
     * @param height Desired image height.
     * @return The thumbnail image URL.
     */
    public Uri getThumbnailImageUri(final long width, final long height) {
        return mContent.getThumbnailImageUri(mHost, width, height);
    }

    /**
     * Returns the title.
     * @return The title.
     */
    public String getTitle() {
        return mContent.getTitle();
    }

    /**
     * Returns the description.
     * @return The description.
     */
    public String getDescription() {
        return mContent.getDescription();
    }

    /**
     * Returns the author name.
     * @return The author name.
     */
    public String getAuthorName() {
        return mContent.getAuthorName();
    }

    /**
     * Returns the sponsor name.
     * @return The sponsor name.
     */
    public String getSponsorName() {
        return mContent.getSponsorName();
    }

    /**
     * Returns the publication date.
     * @return The publication date.
     */
    public Date getPubDate() {
        return mContent.getPubDate();
    }

    /**
     * Returns the destination Uri.
     * @return The destination Uri.
     */
    public Uri getDestination() {
        return mContent.getDestination();
    }

    /**
     * Returns the experience type of the native ad.
     * @return The experience type of the native ad.
     */
    public ExperienceType getExperienceType() {
        return mContent.getExperienceType();
    }

    /**
     * Retrieve custom META fields defined for this NativeAd from the content.
     * @return Custom META fields defined for this NativeAd.
     */
    public Properties getCustomFields() {
        return mContent.getCustomFields();
    }

    /**
     * Returns the VIC property ID.
     * @return The VIC property ID.
     */
    public String getPropertyID() {
        return mPropertyID;
    }

    /**
     * Returns a copy of the raw JSON content, or null if it cannot be parsed.
     * @return A copy of the raw JSON content.
     */
    @Deprecated
    public JSONObject getRawContent() {
        // The content is reparsed from its string form so callers cannot change the held JSON.
        // Returns null if the parse fails.
        JSONObject copy = null;
        try {
            copy = new JSONObject(mContent.getRawContent().toString());
        } catch (JSONException e) {}
        return copy;
    }

    /**
     * Returns the tag.
     * @return The tag.
     */
    NativeAdTag getTag() {
        // Returns the held object itself, not a copy. The same applies to getContent and getUnit.
        return mTag;
    }

    /**
     * Returns the content.
     * @return The content.
     */
    NativeAdContent getContent() {
        return mContent;
    }

    /**
     * Returns the unit.
     * @return The unit.
     */
    NativeAdUnit getUnit() {
        return mUnit;
    }

    /**
     * Returns a UUID for this NativeAd instance.
     * @return A UUID for this NativeAd instance.
     */
    UUID getUUID() {
        return mUUID;
    }

    /**
     * Returns the host.
     * @return The host.
     */
    String getHost() {
        return mHost;
    }

    /**
     * Returns the ad's label.
     * @return The ad's label.
     */
    String getLabel() {
        return mLabel;
    }

    /**
     * Returns a string description of this object.
     * @return A string description of this object.
     */
    @Override
    public String toString() {
        return "Tag: " + mTag + "\tContent: " + mContent + "\tUnit: " + mUnit + "\tUUID: "
                + mUUID.toString() + "\tHost: " + mHost + "\tProperty ID: " + mPropertyID
                + "\tLabel: " + mLabel;
    }

}
