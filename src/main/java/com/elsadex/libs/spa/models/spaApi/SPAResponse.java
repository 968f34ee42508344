package com.elsadex.libs.spa.models.spaApi;

/**
 * Response holding a status
 */
@SuppressWarnings("all")
public class SPAResponse {

    /**
     * Get status
     * @return SPAStatus
     */
    public SPAStatus getStatus() {
        return status;
    }

    private SPAStatus status;

    /**
     * The status is stored as given, and a null status is allowed.
     */
    public SPAResponse(SPAStatus status) {
        this.status = status;
    }
}
