/*
 * Runs one full print order under Robolectric and checks what reached the print server and the
 * page. PrintSdkRun checks out three photos and fetches the page the WebView was handed. idleUntil
 * then plays the page's part until the cart script has run and no dialog is showing. The test
 * compares the uploaded bytes with the photo files, checks each upload's authorization header,
 * matches every cart entry to an upload id and reads the cart count the page reported. A last
 * cancel through the bridge ends the run with the user-cancelled status.
 */
package com.elsadex.libs.spa

import android.app.Application
import android.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import printserver.PrintServer
import java.io.File
import java.nio.file.Path

/** Order prints through the SDK, as the old caller starts it, against the print server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, shadows = [RecordingWebView::class], instrumentedPackages = ["io.card.payment"])
class PrintCheckoutTest {
    /**
     * A new server is made before each test and closed after it, so the uploads checked here
     * belong to this test's server.
     */
    private lateinit var server: PrintServer

    @Before
    fun startServer() {
        server = PrintServer.start(Path.of("target/stand-ins/print"))
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun photosUploadAndPayPalCheckoutEndsUnpaid() {
        val run = PrintSdkRun(server)
        val photos = run.photos(3)
        // the phone starts only the activities that the app declares
        shadowOf(run.host.application).checkActivities(true)
        assertTrue(run.checkout(photos))
        assertTrue(run.loadPage().contains("Android.getPaymentData"))
        // The page is played inside idleUntil, in this order: init answers fromAppInit2, the
        // upload call gets every image index, and the cart script brings the cart count and the
        // payment request.
        assertTrue(run.idleUntil { run.scripts("fromAppGetImagesInCart").isNotEmpty() && run.dialogsShowing().isEmpty() })

        // every photo reached the stand-in under the API key, and the cart lists the stored files
        val stored = server.uploads.map { it.file.readBytes().toList() }.toSet()
        // Both sides are compared as sets of byte lists, so upload order does not matter but the
        // content must match byte for byte; comparing arrays would compare identity.
        assertEquals(photos.map { File(it.path).readBytes().toList() }.toSet(), stored)
        assertTrue(server.uploads.all { it.authorization == "ApiKey=" + PrintSdkRun.API_KEY })
        // The cart arrives as the script's single quoted argument, so cutting off the leading ('
        // and the trailing ') leaves the JSON array.
        val cart = org.json.JSONArray(run.scripts("fromAppGetImagesInCart")[0].substringAfter("('").substringBeforeLast("')"))
        assertEquals(3, cart.length())
        assertTrue((0 until 3).all { server.uploads.any { u -> cart.getJSONObject(it).getString("resourceLocation").endsWith("/" + u.id) } })
        // the page's cart count reached the activity
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(run.host).getInt("printscartCount", 0))
        // PayPal was cancelled: the processing dialog is gone and the page got no payment
        assertTrue(run.scripts("fromAppGetPaymentData").isEmpty())

        run.bridge.onCancel()
        assertEquals(ErrorCode.USER_CANCELED.statusCode, run.status())
    }
}
