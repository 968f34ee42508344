/*
 * A single forward progression, starting at NOT_STARTED and ending at COMPLETE.
 */
package com.elsadex.libs.spa.models;

/**
 * Where the activity's upload batches stand: none started, a batch running, a batch done with newly
 * added images waiting for the next one, or everything uploaded.
 */
public enum FFUploadPhase {
    NOT_STARTED,
    IN_PROGRESS,
    READY_FOR_NEXT_BATCH,
    COMPLETE
}
