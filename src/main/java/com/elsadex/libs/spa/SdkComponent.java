package com.elsadex.libs.spa;

/**
 * The SDK's dependency component. The activity only declares a field of this type and never
 * fills or reads it, so the type has no members.
 */
public interface SdkComponent {
}
