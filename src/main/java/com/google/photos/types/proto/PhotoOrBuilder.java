package com.google.photos.types.proto;

/**
 * Read-only view of Photo shared by the message and its builder. The scalar fields have no has
 * method: an unset focal length, aperture or ISO reads as 0, so a zero cannot be told apart from a
 * missing value. Only exposureTime is a message field; check hasExposureTime before trusting its
 * Duration, because the getter returns a zero-length default when the field is unset.
 */
public interface PhotoOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * Brand of the camera with which the photo was taken.
     * </pre>
     */
    java.lang.String getCameraMake();

    /**
     * <pre>
     * Brand of the camera with which the photo was taken.
     * </pre>
     */
    com.google.protobuf.ByteString
    getCameraMakeBytes();

    /**
     * <pre>
     * Model of the camera with which the photo was taken.
     * </pre>
     */
    java.lang.String getCameraModel();

    /**
     * <pre>
     * Model of the camera with which the photo was taken.
     * </pre>
     */
    com.google.protobuf.ByteString
    getCameraModelBytes();

    /**
     * <pre>
     * Focal length of the camera used to take the photo.
     * </pre>
     */
    float getFocalLength();

    /**
     * <pre>
     * Aperture f number of the camera used to take the photo.
     * </pre>
     */
    float getApertureFNumber();

    /**
     * <pre>
     * ISO of the camera used to take the photo.
     * </pre>
     */
    int getIsoEquivalent();

    /**
     * <pre>
     * Exposure time of the camera aperture when the photo is taken.
     * </pre>
     */
    boolean hasExposureTime();

    /**
     * <pre>
     * Exposure time of the camera aperture when the photo is taken.
     * </pre>
     */
    com.google.protobuf.Duration getExposureTime();

    /**
     * <pre>
     * Exposure time of the camera aperture when the photo is taken.
     * </pre>
     */
    com.google.protobuf.DurationOrBuilder getExposureTimeOrBuilder();
}
