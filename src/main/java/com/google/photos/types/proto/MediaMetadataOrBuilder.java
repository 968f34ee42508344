package com.google.photos.types.proto;

/**
 * Read-only view of MediaMetadata shared by the message and its builder. Photo and video metadata
 * are alternatives, so at most one is set at a time, and getMetadataCase reports which. Setting
 * one on a builder clears the other. Width and height are plain long fields with no presence
 * check, so an unset value reads as 0 and looks the same as a real zero.
 */
public interface MediaMetadataOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * Time of creation of the media item. Represented in Coordinated Universal
     * Time (UTC).
     * </pre>
     */
    boolean hasCreationTime();

    /**
     * <pre>
     * Time of creation of the media item. Represented in Coordinated Universal
     * Time (UTC).
     * </pre>
     */
    com.google.protobuf.Timestamp getCreationTime();

    /**
     * <pre>
     * Time of creation of the media item. Represented in Coordinated Universal
     * Time (UTC).
     * </pre>
     */
    com.google.protobuf.TimestampOrBuilder getCreationTimeOrBuilder();

    /**
     * <pre>
     * Original width of the media item.
     * </pre>
     */
    long getWidth();

    /**
     * <pre>
     * Original height of the media item.
     * </pre>
     */
    long getHeight();

    /**
     * <pre>
     * Metadata for a photo media type.
     * </pre>
     */
    boolean hasPhoto();

    /**
     * <pre>
     * Metadata for a photo media type.
     * </pre>
     */
    com.google.photos.types.proto.Photo getPhoto();

    /**
     * <pre>
     * Metadata for a photo media type.
     * </pre>
     */
    com.google.photos.types.proto.PhotoOrBuilder getPhotoOrBuilder();

    /**
     * <pre>
     * Metadata for a video media type.
     * </pre>
     */
    boolean hasVideo();

    /**
     * <pre>
     * Metadata for a video media type.
     * </pre>
     */
    com.google.photos.types.proto.Video getVideo();

    /**
     * <pre>
     * Metadata for a video media type.
     * </pre>
     */
    com.google.photos.types.proto.VideoOrBuilder getVideoOrBuilder();

    /**
     * <pre>
     * Which kind of type-specific metadata (photo or video) is set.
     * </pre>
     */
    public MediaMetadata.MetadataCase getMetadataCase();
}
