package com.google.photos.types.proto;

/**
 * Read-only view shared by the MediaItem message and its builder, so code that accepts this type
 * can inspect either without building first. String fields never return null: an unset field reads
 * as an empty string, so test for emptiness rather than null. Each string field also has a Bytes
 * accessor returning the raw UTF-8 form, which avoids a decode when the value is only copied or
 * compared. The message fields mediaMetadata and contributorInfo carry a has method, because their
 * getters return a default instance when unset, and that instance cannot be told apart from a real
 * empty value any other way. Call hasContributorInfo before reading contributor details, since
 * that field is left unset for items shared with their creator or created outside the API.
 */
public interface MediaItemOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * Identifier for the media item. This is a unique identifier for the
     * `MediaItem` within the user's library.
     * </pre>
     */
    java.lang.String getId();

    /**
     * <pre>
     * Identifier for the media item. This is a unique identifier for the
     * `MediaItem` within the user's library.
     * </pre>
     */
    com.google.protobuf.ByteString
    getIdBytes();

    /**
     * <pre>
     * Google Photos URL for the media item. This link is available to the user
     * only if they’re signed in.
     * </pre>
     */
    java.lang.String getProductUrl();

    /**
     * <pre>
     * Google Photos URL for the media item. This link is available to the user
     * only if they’re signed in.
     * </pre>
     */
    com.google.protobuf.ByteString
    getProductUrlBytes();

    /**
     * <pre>
     * A URL to the media item's bytes. This should not be used as is. Parameters
     * should be appended to this URL before use. For example,
     * '=w2048-h1024' will set the dimensions of a media item of type photo to
     * have a width of 2048 px and height of 1024px.
     * </pre>
     */
    java.lang.String getBaseUrl();

    /**
     * <pre>
     * A URL to the media item's bytes. This should not be used as is. Parameters
     * should be appended to this URL before use. For example,
     * '=w2048-h1024' will set the dimensions of a media item of type photo to
     * have a width of 2048 px and height of 1024px.
     * </pre>
     */
    com.google.protobuf.ByteString
    getBaseUrlBytes();

    /**
     * <pre>
     * The MIME type of the media item.  For example, `image/jpeg`.
     * </pre>
     */
    java.lang.String getMimeType();

    /**
     * <pre>
     * The MIME type of the media item.  For example, `image/jpeg`.
     * </pre>
     */
    com.google.protobuf.ByteString
    getMimeTypeBytes();

    /**
     * <pre>
     * Metadata related to the media item. Includes the time the media item
     * was created, the dimensions and other information depending on whether
     * the media item is a photo or a video.
     * </pre>
     */
    boolean hasMediaMetadata();

    /**
     * <pre>
     * Metadata related to the media item. Includes the time the media item
     * was created, the dimensions and other information depending on whether
     * the media item is a photo or a video.
     * </pre>
     */
    com.google.photos.types.proto.MediaMetadata getMediaMetadata();

    /**
     * <pre>
     * Metadata related to the media item. Includes the time the media item
     * was created, the dimensions and other information depending on whether
     * the media item is a photo or a video.
     * </pre>
     */
    com.google.photos.types.proto.MediaMetadataOrBuilder getMediaMetadataOrBuilder();

    /**
     * <pre>
     * Filename of the media item. This is included in the media item as
     * a convenience to the developer. This should not be used to
     * infer the file type of the media item. Instead, use the 'mimeType` field.
     * </pre>
     */
    java.lang.String getFilename();

    /**
     * <pre>
     * Filename of the media item. This is included in the media item as
     * a convenience to the developer. This should not be used to
     * infer the file type of the media item. Instead, use the 'mimeType` field.
     * </pre>
     */
    com.google.protobuf.ByteString
    getFilenameBytes();

    /**
     * <pre>
     * Information about the user who created this media item. If the Photos Library API
     * was used to create this media item, it will also contain the app ID.
     * If the media item is shared with the user who created it or it was created
     * through any other means, this field will have no value.
     * This information is only available for media items that were either created
     * by the requesting user or are in an album that the requesting user has
     * joined.
     * </pre>
     */
    boolean hasContributorInfo();

    /**
     * <pre>
     * Information about the user who created this media item. If the Photos Library API
     * was used to create this media item, it will also contain the app ID.
     * If the media item is shared with the user who created it or it was created
     * through any other means, this field will have no value.
     * This information is only available for media items that were either created
     * by the requesting user or are in an album that the requesting user has
     * joined.
     * </pre>
     */
    com.google.photos.types.proto.ContributorInfo getContributorInfo();

    /**
     * <pre>
     * Information about the user who created this media item. If the Photos Library API
     * was used to create this media item, it will also contain the app ID.
     * If the media item is shared with the user who created it or it was created
     * through any other means, this field will have no value.
     * This information is only available for media items that were either created
     * by the requesting user or are in an album that the requesting user has
     * joined.
     * </pre>
     */
    com.google.photos.types.proto.ContributorInfoOrBuilder getContributorInfoOrBuilder();

    /**
     * <pre>
     * User-visible, albeit optional, description for the media item that is
     * provided by the user.  This is visible to the user in their library.
     * </pre>
     */
    java.lang.String getDescription();

    /**
     * <pre>
     * User-visible, albeit optional, description for the media item that is
     * provided by the user.  This is visible to the user in their library.
     * </pre>
     */
    com.google.protobuf.ByteString
    getDescriptionBytes();
}
