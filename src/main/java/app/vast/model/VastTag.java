/*
 * VAST element names, each paired with its exact XML tag text.
 */
package app.vast.model;

public enum VastTag {
    VAST_AD_TAG_URI("VASTAdTagURI"),
    MEDIA_FILE("MediaFile");

    public final String tagName;

    VastTag(String tagName) {
        this.tagName = tagName;
    }
}
