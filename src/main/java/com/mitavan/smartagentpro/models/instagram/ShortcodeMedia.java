package com.mitavan.smartagentpro.models.instagram;

import java.util.List;

import r9.a_2;
import r9.c_2;

/**
 * Plain value holder with only the default constructor, so every field starts as null until a
 * setter assigns it. No setter checks its argument: null, negative counts and empty strings are
 * all stored as given.
 */
public class ShortcodeMedia {

    /**
     * Fields typed Object, this one and several below, carry no fixed shape. Whatever is assigned
     * is kept unchanged, so a caller must check the runtime type before casting.
     */
    @c_2("accessibility_caption")
    @a_2
    private Object accessibilityCaption;
    @c_2("caption_is_edited")
    @a_2
    private Boolean captionIsEdited;
    @c_2("clips_music_attribution_info")
    @a_2
    private Object clipsMusicAttributionInfo;
    @c_2("commenting_disabled_for_viewer")
    @a_2
    private Boolean commentingDisabledForViewer;
    @c_2("comments_disabled")
    @a_2
    private Boolean commentsDisabled;
    @c_2("dash_info")
    @a_2
    private DashInfo dashInfo;
    @c_2("dimensions")
    @a_2
    private Dimensions dimensions;
    /**
     * Setting this to null explicitly matches the default. A list that was never set stays null
     * rather than empty, so callers must null-check it before iterating.
     */
    @c_2("display_resources")
    @a_2
    private List<DisplayResource> displayResources = null;
    @c_2("display_url")
    @a_2
    private String displayUrl;
    @c_2("edge_media_preview_comment")
    @a_2
    private EdgeMediaPreviewComment edgeMediaPreviewComment;
    @c_2("edge_media_preview_like")
    @a_2
    private EdgeMediaPreviewLike edgeMediaPreviewLike;
    @c_2("edge_media_to_caption")
    @a_2
    private EdgeMediaToCaption edgeMediaToCaption;
    @c_2("edge_media_to_hoisted_comment")
    @a_2
    private EdgeMediaToHoistedComment edgeMediaToHoistedComment;
    @c_2("edge_media_to_parent_comment")
    @a_2
    private EdgeMediaToParentComment edgeMediaToParentComment;
    @c_2("edge_media_to_sponsor_user")
    @a_2
    private EdgeMediaToSponsorUser edgeMediaToSponsorUser;
    @c_2("edge_media_to_tagged_user")
    @a_2
    private EdgeMediaToTaggedUser edgeMediaToTaggedUser;
    @c_2("edge_related_profiles")
    @a_2
    private EdgeRelatedProfiles edgeRelatedProfiles;
    @c_2("edge_web_media_to_related_media")
    @a_2
    private EdgeWebMediaToRelatedMedia edgeWebMediaToRelatedMedia;
    @c_2("encoding_status")
    @a_2
    private Object encodingStatus;
    @c_2("fact_check_information")
    @a_2
    private Object factCheckInformation;
    @c_2("fact_check_overall_rating")
    @a_2
    private Object factCheckOverallRating;
    @c_2("gating_info")
    @a_2
    private Object gatingInfo;
    /**
     * Boolean fields are boxed so they can hold null. Unboxing a null one in an if, a negation or
     * an && throws NullPointerException. Use Boolean.TRUE.equals(...) wherever the value may be
     * unset.
     */
    @c_2("has_audio")
    @a_2
    private Boolean hasAudio;
    @c_2("has_ranked_comments")
    @a_2
    private Boolean hasRankedComments;
    @c_2("id")
    @a_2
    private String id;
    @c_2("is_ad")
    @a_2
    private Boolean isAd;
    @c_2("is_published")
    @a_2
    private Boolean isPublished;
    /**
     * Nothing here ties this flag to videoUrl, videoDuration, hasAudio or videoViewCount. The
     * setters let these be set in any combination, including a true flag with no videoUrl.
     */
    @c_2("is_video")
    @a_2
    private Boolean isVideo;
    @c_2("location")
    @a_2
    private Location location;
    @c_2("media_overlay_info")
    @a_2
    private Object mediaOverlayInfo;
    @c_2("media_preview")
    @a_2
    private Object mediaPreview;
    @c_2("owner")
    @a_2
    private Owner__ owner;
    @c_2("product_type")
    @a_2
    private String productType;
    @c_2("sensitivity_friction_info")
    @a_2
    private Object sensitivityFrictionInfo;
    @c_2("shortcode")
    @a_2
    private String shortcode;
    /**
     * Integer can hold at most 2,147,483,647. Arithmetic on the unboxed value can overflow, and a
     * null value throws NullPointerException when unboxed.
     */
    @c_2("taken_at_timestamp")
    @a_2
    private Integer takenAtTimestamp;
    @c_2("thumbnail_src")
    @a_2
    private String thumbnailSrc;
    @c_2("title")
    @a_2
    private String title;
    @c_2("tracking_token")
    @a_2
    private String trackingToken;
    @c_2("__typename")
    @a_2
    private String typename;
    /**
     * Float holds about 7 significant decimal digits, so a value like 12.3456789 comes back as
     * roughly 12.345679.
     */
    @c_2("video_duration")
    @a_2
    private Float videoDuration;
    /**
     * This is typed Object, while videoViewCount is an Integer. The two are stored separately and
     * neither is derived from the other.
     */
    @c_2("video_play_count")
    @a_2
    private Object videoPlayCount;
    @c_2("video_url")
    @a_2
    private String videoUrl;
    /**
     * This is a boxed count and may be null. Treat null as "not set" rather than zero before
     * adding or comparing.
     */
    @c_2("video_view_count")
    @a_2
    private Integer videoViewCount;
    @c_2("viewer_can_reshare")
    @a_2
    private Boolean viewerCanReshare;
    @c_2("viewer_has_liked")
    @a_2
    private Boolean viewerHasLiked;
    @c_2("viewer_has_saved")
    @a_2
    private Boolean viewerHasSaved;
    @c_2("viewer_has_saved_to_collection")
    @a_2
    private Boolean viewerHasSavedToCollection;
    @c_2("viewer_in_photo_of_you")
    @a_2
    private Boolean viewerInPhotoOfYou;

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
     * Returns the stored list itself, not a copy. Changes made through the returned list alter
     * this object's state.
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
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here. Passing null makes getDisplayResources return null.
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

    public void setViewerInPhotoOfYou(Boolean viewerInPhotoOfYou) {
        this.viewerInPhotoOfYou = viewerInPhotoOfYou;
    }

}
