/*
 * Holds one media item decoded from JSON by Gson. Each private field receives the value of the
 * JSON key named in its @SerializedName, and the public getters and setters only read and write
 * those fields, with no checks or conversion. Every field has a reference or boxed type, so a key
 * that is missing or null in the JSON leaves its field null, and any getter can return null.
 * Nested JSON objects bind to the model types of the same package. Keys whose shape is not modeled
 * are typed Object and receive Gson's generic values. No state is shared, and the methods can be
 * called in any order.
 */
package com.mitavan.smartagentpro.models.instagram;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Declares no constructor, so the implicit public no-argument one is what Gson can use to create
 * instances before it assigns the fields it finds in the JSON.
 */
public class ShortcodeMedia {

    @SerializedName("accessibility_caption")
    @Expose
    private Object accessibilityCaption;
    /**
     * A JSON true or false binds to Boolean.TRUE or Boolean.FALSE, and an absent key leaves null,
     * so the field can hold three states rather than two.
     */
    @SerializedName("caption_is_edited")
    @Expose
    private Boolean captionIsEdited;
    @SerializedName("clips_music_attribution_info")
    @Expose
    private Object clipsMusicAttributionInfo;
    @SerializedName("commenting_disabled_for_viewer")
    @Expose
    private Boolean commentingDisabledForViewer;
    @SerializedName("comments_disabled")
    @Expose
    private Boolean commentsDisabled;
    @SerializedName("dash_info")
    @Expose
    private DashInfo dashInfo;
    @SerializedName("dimensions")
    @Expose
    private Dimensions dimensions;
    /**
     * The explicit null matches the default a reference field would have anyway. When the key
     * holds a JSON array, Gson assigns a fresh list with one DisplayResource per element, in array
     * order. An empty array gives an empty list, not null.
     */
    @SerializedName("display_resources")
    @Expose
    private List<DisplayResource> displayResources = null;
    @SerializedName("display_url")
    @Expose
    private String displayUrl;
    @SerializedName("edge_media_preview_comment")
    @Expose
    private EdgeMediaPreviewComment edgeMediaPreviewComment;
    @SerializedName("edge_media_preview_like")
    @Expose
    private EdgeMediaPreviewLike edgeMediaPreviewLike;
    @SerializedName("edge_media_to_caption")
    @Expose
    private EdgeMediaToCaption edgeMediaToCaption;
    @SerializedName("edge_media_to_hoisted_comment")
    @Expose
    private EdgeMediaToHoistedComment edgeMediaToHoistedComment;
    @SerializedName("edge_media_to_parent_comment")
    @Expose
    private EdgeMediaToParentComment edgeMediaToParentComment;
    @SerializedName("edge_media_to_sponsor_user")
    @Expose
    private EdgeMediaToSponsorUser edgeMediaToSponsorUser;
    @SerializedName("edge_media_to_tagged_user")
    @Expose
    private EdgeMediaToTaggedUser edgeMediaToTaggedUser;
    @SerializedName("edge_related_profiles")
    @Expose
    private EdgeRelatedProfiles edgeRelatedProfiles;
    @SerializedName("edge_web_media_to_related_media")
    @Expose
    private EdgeWebMediaToRelatedMedia edgeWebMediaToRelatedMedia;
    @SerializedName("encoding_status")
    @Expose
    private Object encodingStatus;
    @SerializedName("fact_check_information")
    @Expose
    private Object factCheckInformation;
    @SerializedName("fact_check_overall_rating")
    @Expose
    private Object factCheckOverallRating;
    @SerializedName("gating_info")
    @Expose
    private Object gatingInfo;
    @SerializedName("has_audio")
    @Expose
    private Boolean hasAudio;
    @SerializedName("has_ranked_comments")
    @Expose
    private Boolean hasRankedComments;
    /**
     * Kept as a String even though it is an identifier, so a numeric JSON value is read as its
     * digit text and is never limited by an int or long range.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("is_ad")
    @Expose
    private Boolean isAd;
    @SerializedName("is_published")
    @Expose
    private Boolean isPublished;
    @SerializedName("is_video")
    @Expose
    private Boolean isVideo;
    @SerializedName("location")
    @Expose
    private Location location;
    @SerializedName("media_overlay_info")
    @Expose
    private Object mediaOverlayInfo;
    @SerializedName("media_preview")
    @Expose
    private Object mediaPreview;
    /**
     * Owner__ is used as named. Gson fills it from the nested "owner" object in the same way as
     * the other model types.
     */
    @SerializedName("owner")
    @Expose
    private Owner__ owner;
    @SerializedName("product_type")
    @Expose
    private String productType;
    @SerializedName("sensitivity_friction_info")
    @Expose
    private Object sensitivityFrictionInfo;
    @SerializedName("shortcode")
    @Expose
    private String shortcode;
    /**
     * Gson parses this key as an int, so a JSON value beyond 2147483647, or one with a fractional
     * part such as 1.5, makes the whole parse fail with a JsonSyntaxException instead of being
     * truncated.
     */
    @SerializedName("taken_at_timestamp")
    @Expose
    private Integer takenAtTimestamp;
    @SerializedName("thumbnail_src")
    @Expose
    private String thumbnailSrc;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("tracking_token")
    @Expose
    private String trackingToken;
    /**
     * The JSON key begins with two underscores while the Java name has none, so only this
     * annotation links the two. Renaming the field keeps the mapping, but editing the annotation
     * string breaks it.
     */
    @SerializedName("__typename")
    @Expose
    private String typename;
    /**
     * Stored as a float, so values keep only about seven significant digits. For example, a
     * duration of 12.3456789 comes back near 12.345679.
     */
    @SerializedName("video_duration")
    @Expose
    private Float videoDuration;
    /**
     * Typed Object, so a JSON number here arrives as a Double under Gson's default number policy.
     * A count of 1500 reads back as 1500.0, and casting it to Integer throws ClassCastException.
     */
    @SerializedName("video_play_count")
    @Expose
    private Object videoPlayCount;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    /**
     * Unlike videoPlayCount, this count is parsed as an int, so it follows the same int range and
     * whole-number rule as takenAtTimestamp.
     */
    @SerializedName("video_view_count")
    @Expose
    private Integer videoViewCount;
    @SerializedName("viewer_can_reshare")
    @Expose
    private Boolean viewerCanReshare;
    @SerializedName("viewer_has_liked")
    @Expose
    private Boolean viewerHasLiked;
    @SerializedName("viewer_has_saved")
    @Expose
    private Boolean viewerHasSaved;
    @SerializedName("viewer_has_saved_to_collection")
    @Expose
    private Boolean viewerHasSavedToCollection;
    @SerializedName("viewer_in_photo_of_you")
    @Expose
    private Boolean viewerInPhotoOfYou;

    /**
     * Returns the generic structure Gson built, so callers must check its runtime type before
     * casting, for example instanceof Map for a JSON object or instanceof String for text.
     */
    public Object getAccessibilityCaption() {
        return accessibilityCaption;
    }

    public Boolean getCaptionIsEdited() {
        return captionIsEdited;
    }

    public Object getClipsMusicAttributionInfo() {
        return clipsMusicAttributionInfo;
    }

    public Boolean getCommentingDisabledForViewer() {
        return commentingDisabledForViewer;
    }

    public Boolean getCommentsDisabled() {
        return commentsDisabled;
    }

    public DashInfo getDashInfo() {
        return dashInfo;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    /**
     * Returns the field's own list reference, so a caller that adds or removes elements changes
     * the list this object holds. The result is null when the JSON lacked the key.
     */
    public List<DisplayResource> getDisplayResources() {
        return displayResources;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public EdgeMediaPreviewComment getEdgeMediaPreviewComment() {
        return edgeMediaPreviewComment;
    }

    public EdgeMediaPreviewLike getEdgeMediaPreviewLike() {
        return edgeMediaPreviewLike;
    }

    public EdgeMediaToCaption getEdgeMediaToCaption() {
        return edgeMediaToCaption;
    }

    public EdgeMediaToHoistedComment getEdgeMediaToHoistedComment() {
        return edgeMediaToHoistedComment;
    }

    public EdgeMediaToParentComment getEdgeMediaToParentComment() {
        return edgeMediaToParentComment;
    }

    public EdgeMediaToSponsorUser getEdgeMediaToSponsorUser() {
        return edgeMediaToSponsorUser;
    }

    public EdgeMediaToTaggedUser getEdgeMediaToTaggedUser() {
        return edgeMediaToTaggedUser;
    }

    public EdgeRelatedProfiles getEdgeRelatedProfiles() {
        return edgeRelatedProfiles;
    }

    public EdgeWebMediaToRelatedMedia getEdgeWebMediaToRelatedMedia() {
        return edgeWebMediaToRelatedMedia;
    }

    public Object getEncodingStatus() {
        return encodingStatus;
    }

    public Object getFactCheckInformation() {
        return factCheckInformation;
    }

    public Object getFactCheckOverallRating() {
        return factCheckOverallRating;
    }

    public Object getGatingInfo() {
        return gatingInfo;
    }

    public Boolean getHasAudio() {
        return hasAudio;
    }

    public Boolean getHasRankedComments() {
        return hasRankedComments;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsAd() {
        return isAd;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    /**
     * Unboxing this Boolean in a plain if statement throws NullPointerException when the key was
     * absent. Boolean.TRUE.equals(getIsVideo()) treats null as false.
     */
    public Boolean getIsVideo() {
        return isVideo;
    }

    public Location getLocation() {
        return location;
    }

    public Object getMediaOverlayInfo() {
        return mediaOverlayInfo;
    }

    public Object getMediaPreview() {
        return mediaPreview;
    }

    public Owner__ getOwner() {
        return owner;
    }

    public String getProductType() {
        return productType;
    }

    public Object getSensitivityFrictionInfo() {
        return sensitivityFrictionInfo;
    }

    public String getShortcode() {
        return shortcode;
    }

    /**
     * Returns the raw Integer from the JSON with no unit conversion. Assigning it to an int throws
     * NullPointerException when the key was absent.
     */
    public Integer getTakenAtTimestamp() {
        return takenAtTimestamp;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackingToken() {
        return trackingToken;
    }

    public String getTypename() {
        return typename;
    }

    public Float getVideoDuration() {
        return videoDuration;
    }

    public Object getVideoPlayCount() {
        return videoPlayCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns null, not zero, when the JSON carried no view count, so callers that add counts have
     * to handle that case themselves.
     */
    public Integer getVideoViewCount() {
        return videoViewCount;
    }

    public Boolean getViewerCanReshare() {
        return viewerCanReshare;
    }

    public Boolean getViewerHasLiked() {
        return viewerHasLiked;
    }

    public Boolean getViewerHasSaved() {
        return viewerHasSaved;
    }

    public Boolean getViewerHasSavedToCollection() {
        return viewerHasSavedToCollection;
    }

    public Boolean getViewerInPhotoOfYou() {
        return viewerInPhotoOfYou;
    }

    /**
     * Setters assign their argument as given, with no null check and no range check. A value set
     * here is written out under the annotated JSON key when the object is serialized with Gson.
     */
    public void setAccessibilityCaption(Object accessibilityCaption) {
        this.accessibilityCaption = accessibilityCaption;
    }

    public void setCaptionIsEdited(Boolean captionIsEdited) {
        this.captionIsEdited = captionIsEdited;
    }

    public void setClipsMusicAttributionInfo(Object clipsMusicAttributionInfo) {
        this.clipsMusicAttributionInfo = clipsMusicAttributionInfo;
    }

    public void setCommentingDisabledForViewer(Boolean commentingDisabledForViewer) {
        this.commentingDisabledForViewer = commentingDisabledForViewer;
    }

    public void setCommentsDisabled(Boolean commentsDisabled) {
        this.commentsDisabled = commentsDisabled;
    }

    public void setDashInfo(DashInfo dashInfo) {
        this.dashInfo = dashInfo;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * through getDisplayResources and in any later serialization.
     */
    public void setDisplayResources(List<DisplayResource> displayResources) {
        this.displayResources = displayResources;
    }

    public void setDisplayUrl(String displayUrl) {
        this.displayUrl = displayUrl;
    }

    public void setEdgeMediaPreviewComment(EdgeMediaPreviewComment edgeMediaPreviewComment) {
        this.edgeMediaPreviewComment = edgeMediaPreviewComment;
    }

    public void setEdgeMediaPreviewLike(EdgeMediaPreviewLike edgeMediaPreviewLike) {
        this.edgeMediaPreviewLike = edgeMediaPreviewLike;
    }

    public void setEdgeMediaToCaption(EdgeMediaToCaption edgeMediaToCaption) {
        this.edgeMediaToCaption = edgeMediaToCaption;
    }

    public void setEdgeMediaToHoistedComment(EdgeMediaToHoistedComment edgeMediaToHoistedComment) {
        this.edgeMediaToHoistedComment = edgeMediaToHoistedComment;
    }

    public void setEdgeMediaToParentComment(EdgeMediaToParentComment edgeMediaToParentComment) {
        this.edgeMediaToParentComment = edgeMediaToParentComment;
    }

    public void setEdgeMediaToSponsorUser(EdgeMediaToSponsorUser edgeMediaToSponsorUser) {
        this.edgeMediaToSponsorUser = edgeMediaToSponsorUser;
    }

    public void setEdgeMediaToTaggedUser(EdgeMediaToTaggedUser edgeMediaToTaggedUser) {
        this.edgeMediaToTaggedUser = edgeMediaToTaggedUser;
    }

    public void setEdgeRelatedProfiles(EdgeRelatedProfiles edgeRelatedProfiles) {
        this.edgeRelatedProfiles = edgeRelatedProfiles;
    }

    public void setEdgeWebMediaToRelatedMedia(EdgeWebMediaToRelatedMedia edgeWebMediaToRelatedMedia) {
        this.edgeWebMediaToRelatedMedia = edgeWebMediaToRelatedMedia;
    }

    /**
     * Accepts any object. Gson serializes it using its runtime type, so the value written out can
     * have any JSON shape.
     */
    public void setEncodingStatus(Object encodingStatus) {
        this.encodingStatus = encodingStatus;
    }

    public void setFactCheckInformation(Object factCheckInformation) {
        this.factCheckInformation = factCheckInformation;
    }

    public void setFactCheckOverallRating(Object factCheckOverallRating) {
        this.factCheckOverallRating = factCheckOverallRating;
    }

    public void setGatingInfo(Object gatingInfo) {
        this.gatingInfo = gatingInfo;
    }

    public void setHasAudio(Boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasRankedComments(Boolean hasRankedComments) {
        this.hasRankedComments = hasRankedComments;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAd(Boolean isAd) {
        this.isAd = isAd;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMediaOverlayInfo(Object mediaOverlayInfo) {
        this.mediaOverlayInfo = mediaOverlayInfo;
    }

    public void setMediaPreview(Object mediaPreview) {
        this.mediaPreview = mediaPreview;
    }

    public void setOwner(Owner__ owner) {
        this.owner = owner;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSensitivityFrictionInfo(Object sensitivityFrictionInfo) {
        this.sensitivityFrictionInfo = sensitivityFrictionInfo;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    /**
     * Takes a boxed Integer, so passing null clears the value. A default Gson then leaves the key
     * out when writing, because nulls are skipped unless serializeNulls is enabled.
     */
    public void setTakenAtTimestamp(Integer takenAtTimestamp) {
        this.takenAtTimestamp = takenAtTimestamp;
    }

    public void setThumbnailSrc(String thumbnailSrc) {
        this.thumbnailSrc = thumbnailSrc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackingToken(String trackingToken) {
        this.trackingToken = trackingToken;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * The Float is stored as given. A NaN or infinite value makes a default Gson throw
     * IllegalArgumentException when serializing, unless serializeSpecialFloatingPointValues is
     * enabled.
     */
    public void setVideoDuration(Float videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoPlayCount(Object videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoViewCount(Integer videoViewCount) {
        this.videoViewCount = videoViewCount;
    }

    public void setViewerCanReshare(Boolean viewerCanReshare) {
        this.viewerCanReshare = viewerCanReshare;
    }

    public void setViewerHasLiked(Boolean viewerHasLiked) {
        this.viewerHasLiked = viewerHasLiked;
    }

    public void setViewerHasSaved(Boolean viewerHasSaved) {
        this.viewerHasSaved = viewerHasSaved;
    }

    public void setViewerHasSavedToCollection(Boolean viewerHasSavedToCollection) {
        this.viewerHasSavedToCollection = viewerHasSavedToCollection;
    }

    /**
     * Setting null here, as with the other Boolean setters, returns the field to the same state as
     * a key that was missing from the parsed JSON.
     */
    public void setViewerInPhotoOfYou(Boolean viewerInPhotoOfYou) {
        this.viewerInPhotoOfYou = viewerInPhotoOfYou;
    }

}
