package com.google.photos.types.proto;

/**
 * Read-only view of ShareInfo shared by the message and its builder. The three boolean flags
 * default to false when unset, so false may mean either a real false or an album that is not
 * shared; check hasSharedAlbumOptions first. The share token is meant to be sent as a request
 * header when joining a shared album, while the shareable URL is the form to show to people, so do
 * not swap one for the other. Both strings read as empty, never null, when absent. isOwned and
 * isJoinable are separate flags: an owner cannot join their own album. isJoined cannot be reversed
 * once true, so a client should not offer a way to undo it.
 */
public interface ShareInfoOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * Options that control whether the collaborator can join the share, and
     * whether comments are allowed from collaborators and public visitors.
     * Only valid for shared albums.  This field is empty if the album is not
     * shared.
     * </pre>
     */
    boolean hasSharedAlbumOptions();

    /**
     * <pre>
     * Options that control whether the collaborator can join the share, and
     * whether comments are allowed from collaborators and public visitors.
     * Only valid for shared albums.  This field is empty if the album is not
     * shared.
     * </pre>
     */
    com.google.photos.types.proto.SharedAlbumOptions getSharedAlbumOptions();

    /**
     * <pre>
     * Options that control whether the collaborator can join the share, and
     * whether comments are allowed from collaborators and public visitors.
     * Only valid for shared albums.  This field is empty if the album is not
     * shared.
     * </pre>
     */
    com.google.photos.types.proto.SharedAlbumOptionsOrBuilder getSharedAlbumOptionsOrBuilder();

    /**
     * <pre>
     * An album to join and share can be "shareable" through a link to the hosted
     * album page or another website.  The social link comes destined with
     * metadata related to the shared album, i.e. the original album cover and its
     * title, as well as the cover.
     * If writing a URL in a human-readable format, this field should be used in
     * favor of the "shareToken" field.
     * </pre>
     */
    java.lang.String getShareableUrl();

    /**
     * <pre>
     * An album to join and share can be "shareable" through a link to the hosted
     * album page or another website.  The social link comes destined with
     * metadata related to the shared album, i.e. the original album cover and its
     * title, as well as the cover.
     * If writing a URL in a human-readable format, this field should be used in
     * favor of the "shareToken" field.
     * </pre>
     */
    com.google.protobuf.ByteString
    getShareableUrlBytes();

    /**
     * <pre>
     * A token to join and share an album, or share a photo.
     * Its primary use is to generate custom links to photos to share through
     * alternative mechanisms. To join a shared album, this token should be used
     * to populate the 'Google-Photos-Share-Token' header for an HTTP POST of
     * the    'joinSharedAlbum` call.
     * To share a photo, make an 'FIFEUrlRequest' to generate a “FIFE-protected”
     * URL for the desired photo.  The populated 'FIFEUrl' can be constructed into
     * a shareable link destined for a webpage.
     * </pre>
     */
    java.lang.String getShareToken();

    /**
     * <pre>
     * A token to join and share an album, or share a photo.
     * Its primary use is to generate custom links to photos to share through
     * alternative mechanisms. To join a shared album, this token should be used
     * to populate the 'Google-Photos-Share-Token' header for an HTTP POST of
     * the    'joinSharedAlbum` call.
     * To share a photo, make an 'FIFEUrlRequest' to generate a “FIFE-protected”
     * URL for the desired photo.  The populated 'FIFEUrl' can be constructed into
     * a shareable link destined for a webpage.
     * </pre>
     */
    com.google.protobuf.ByteString
    getShareTokenBytes();

    /**
     * <pre>
     * Whether the current user has joined the album (as a mutator); this is
     * irreversible.  This is only valid for shared albums.
     * </pre>
     */
    boolean getIsJoined();

    /**
     * <pre>
     * Whether the current user owns the album (and cannot join it).  This is
     * only valid for shared albums.
     * </pre>
     */
    boolean getIsOwned();

    /**
     * <pre>
     * Whether the current user is allowed to join the album (in contrast to
     * passively viewing it).  This is only valid for shared albums.
     * </pre>
     */
    boolean getIsJoinable();
}
