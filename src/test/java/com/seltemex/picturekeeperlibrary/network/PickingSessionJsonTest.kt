/*
 * Checks how the adapter Moshi resolves for PickingSession, with no factories added, treats a
 * session answer. A full answer fills the nested pollingConfig and the mediaItemsSet flag. An
 * answer without pickerUri leaves that field null. An answer without mediaItemsSet is rejected
 * with JsonDataException.
 */
package com.seltemex.picturekeeperlibrary.network

import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.PickingSession
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The committed Moshi adapters read the picker API's session answers. */
class PickingSessionJsonTest {
    /**
     * Built once per test instance. All three answers in the test go through this same adapter.
     */
    private val adapter = Moshi.Builder().build().adapter(PickingSession::class.java)

    @Test
    fun readsSessionWithPollingConfig() {
        val session = adapter.fromJson("""{"id":"s1","pickerUri":"https://picker/s1",
            "pollingConfig":{"pollInterval":"5s","timeoutIn":"1800s"},
            "expireTime":"2026-12-14T10:00:00Z","mediaItemsSet":true}""")!!
        assertEquals("s1", session.id)
        assertEquals("5s", session.pollingConfig!!.pollInterval)
        assertTrue(session.mediaItemsSet)
        // Optional fields may be absent; required ones may not.
        assertNull(adapter.fromJson("""{"id":"s2","expireTime":"t","mediaItemsSet":false}""")!!.pickerUri)
        // If fromJson returns instead of throwing, the AssertionError below is not a
        // JsonDataException. It escapes the catch and fails the test, so only the expected
        // rejection passes.
        try {
            adapter.fromJson("""{"id":"s3","expireTime":"t"}""")
            throw AssertionError("a session without mediaItemsSet must be refused")
        } catch (expected: JsonDataException) {
        }
    }
}
