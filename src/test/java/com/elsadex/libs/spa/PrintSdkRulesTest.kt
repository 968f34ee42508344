/*
 * Checks the SDK's rules one at a time, with PrintSdkRun set not to play the page. Each test makes
 * the bridge calls itself and sets how the print server answers. A fresh server and run are made
 * before every test. Outcomes are read from the scripts sent to the page, the dialog showing, the
 * result status and the server's logs. The tests cover upload retries, the page's error numbers, a
 * close request from the host, image requests answered by broadcast, saved data carried into the
 * next session and the cap on images sent.
 */
package com.elsadex.libs.spa

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Parcel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import printserver.PrintServer
import java.io.Serializable
import java.net.URL
import java.nio.file.Path

/** The print SDK's rules: upload retries, statuses, state that leaves and comes back, the image cap. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, shadows = [RecordingWebView::class], instrumentedPackages = ["io.card.payment"])
class PrintSdkRulesTest {
    private lateinit var server: PrintServer
    private lateinit var run: PrintSdkRun

    @Before
    fun start() {
        server = PrintServer.start(Path.of("target/stand-ins/print"))
        // With playsPage off, idleUntil only runs the looper, so nothing answers the SDK's scripts
        // unless the test does.
        run = PrintSdkRun(server).apply { playsPage = false }
    }

    @After
    fun stop() = server.close()

    /** One photo, page loaded, logs on, uploads started for the selected images only. */
    private fun uploadOnePhoto() {
        // The page is never played here, so the helper makes the init call the page's script would
        // make after loading.
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        run.bridge.init("""{"minLogLevel":"Error"}""")
        run.bridge.checkOutWithImagesInCart("")
    }

    /**
     * single() throws unless exactly one MaterialDialog is showing, so a test that clicks it also
     * shows no second such dialog is up.
     */
    private fun busyDialog() = run.dialogsShowing().filterIsInstance<MaterialDialog>().single()

    /**
     * Matches on the dialog's content text against the string resource, so only the message
     * decides which case was reached.
     */
    private fun busyDialogSays(text: Int) =
        run.dialogsShowing().any { it is MaterialDialog && it.contentView?.text.toString() == run.host.getString(text) }

    @Test
    fun failedUploadIsRetriedOnce() {
        // Only the first upload answer fails; the SDK's one retry then gets a normal answer.
        server.failingUploads.set(1)
        uploadOnePhoto()
        assertTrue(run.idleUntil { run.scripts("fromAppGetImagesInCart").isNotEmpty() })
        // the first answer was an error; the one retry stored the photo and the page got its location
        assertTrue(run.scripts("fromAppGetUploadedImageForUniqueIdentifier").single().contains("/" + server.uploads.single().id + "'"))
        // null means no result intent has been set yet, so the SDK activity is still open after
        // the retry.
        assertNull(run.status())
    }

    @Test
    fun uploadFailingTwiceEndsWithFatalErrorAndIsLogged() {
        // Two failing answers use up both the first try and the single retry.
        server.failingUploads.set(2)
        uploadOnePhoto()
        assertTrue(run.idleUntil { busyDialogSays(R.string.handle_fatal_error) })
        // The fatal status is read only after the dialog's positive button is clicked.
        busyDialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(ErrorCode.FATAL_ERROR.statusCode, run.status())
        // The error log reaches the server on its own schedule, so the test waits again for an
        // error-level entry that names the 500 answer.
        assertTrue(run.idleUntil { server.logs.any { it.contains("\"ErrorLevel\":\"Error\"") && it.contains("answered 500") } })
        assertTrue(server.uploads.isEmpty())
    }

    @Test
    fun uploadWithoutConnectionIsRetriedLaterThenEndsWithNoInternet() {
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        // Closing the server before the upload starts makes the connection fail instead of
        // answering with an error code.
        server.close()
        run.bridge.checkOutWithImagesInCart("")
        // a lost connection counts as 408: one retry after 5 s, then the no-internet message
        assertTrue(run.idleUntil { busyDialogSays(R.string.no_internet_upload_failure) })
        busyDialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Ends with the same fatal status as an upload the server refused; only the dialog's
        // message differs.
        assertEquals(ErrorCode.FATAL_ERROR.statusCode, run.status())
    }

    @Test
    fun webAppErrorCodesAndHostCloseGiveStatuses() {
        // the page's numbering: 2 is an invalid API key, which ends the SDK at once
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        run.bridge.handleError("bad key", "fatal", 2)
        run.idle()
        assertEquals(ErrorCode.INVALID_API_KEY.statusCode, run.status())
        // The result intent also carries a readable message, which is the string resource for that
        // status.
        assertEquals(run.host.getString(R.string.status_invalid_api_key),
            shadowOf(run.sdk.get()).resultIntent.getStringExtra(FujifilmSPA.EXTRA_STATUS_MESSAGE))

        // 3, the server being unavailable, is shown first
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        run.bridge.handleError("down", "fatal", 3)
        run.idle()
        assertTrue(busyDialogSays(R.string.server_failed))
        // No status yet: error 3 only shows a dialog and the SDK stays open.
        assertNull(run.status())

        // the host app closes the SDK with a status of its own
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        // The close request comes in on the data-response action, and the status code the host
        // puts in is passed through unchanged as the SDK's result.
        LocalBroadcastManager.getInstance(run.host).sendBroadcast(Intent(FujifilmSPA.ACTION_DATA_RESPONSE)
            .putExtra(FujifilmSPA.EXTRA_CLOSE_SDK, true).putExtra(FujifilmSPA.EXTRA_STATUS_CODE, ErrorCode.ORDER_COMPLETE.statusCode))
        run.idle()
        assertEquals(ErrorCode.ORDER_COMPLETE.statusCode, run.status())
    }

    @Test
    fun hiResRequestStateComesBackFromTheHostApp() {
        // the host app answers preview requests; the request travels as it would between processes
        LocalBroadcastManager.getInstance(run.host).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Writing the intent to a Parcel and reading it back sends the request extra
                // through serialization, so the SDK gets an equal copy of its request, not the
                // same object.
                val parcel = Parcel.obtain()
                intent.writeToParcel(parcel, 0)
                parcel.setDataPosition(0)
                val copy = Intent.CREATOR.createFromParcel(parcel)
                parcel.recycle()
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(FujifilmSPA.ACTION_GET_IMAGE_RESPONSE)
                    .putExtra(FujifilmSPA.EXTRA_IMAGE_REQUEST, copy.getSerializableExtra(FujifilmSPA.EXTRA_IMAGE_REQUEST))
                    .putExtra(FujifilmSPA.EXTRA_GENERATED_IMAGE, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)))
            }
        }, IntentFilter(FujifilmSPA.ACTION_GET_IMAGE))
        val photo = run.photos(1)
        // This option makes the SDK ask the host for the preview by broadcast, which the receiver
        // above answers with an 8x6 bitmap.
        assertTrue(run.checkout(photo, options = mapOf<String, Serializable>(FujifilmSPA.EXTRA_SEND_BROADCAST_FOR_PREVIEW to true)))
        run.loadPage()
        run.bridge.getHiResImageData(photo[0].uniqueIdentifier, true, 2, "crop-4x6")
        assertTrue(run.idleUntil { run.scripts("fromAppGetHiResImageData").isNotEmpty() })
        val answer = run.scripts("fromAppGetHiResImageData")[0]
        assertTrue(answer, answer.startsWith("fromAppGetHiResImageData('${photo[0].uniqueIdentifier}','','data:image/jpeg;base64,"))
        // The answer reports 640 by 480, the size of the photo file rather than of the 8x6 bitmap,
        // and passes back the request's flag, its 2 and the crop name.
        assertTrue(answer, answer.endsWith("', 640, 480, true, 2, 'crop-4x6')"))
    }

    @Test
    fun savedAddressIsKeptEncryptedAndSentToTheNextSession() {
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        val address = """{"city":"Springfield"}"""
        run.bridge.saveData("FujifilmSPAShippingInfo", address)
        // The value is read straight from the default shared preferences to show it is not stored
        // as the plain JSON.
        val kept = android.preference.PreferenceManager.getDefaultSharedPreferences(run.host).getString("FujifilmSPAShippingInfo", "")!!
        assertFalse(kept.contains("Springfield"))
        run.bridge.getData("FujifilmSPAShippingInfo")
        run.idle()
        // getData answers through a script, hence the idle; quotes in the saved JSON come back
        // backslash-escaped inside the single-quoted argument.
        assertEquals("""fromAppGetData('FujifilmSPAShippingInfo','{\"city\":\"Springfield\"}')""", run.scripts("fromAppGetData").single())

        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        // The next checkout's init script carries each saved entry as a nested JSON object under
        // its key.
        assertTrue(run.scripts("fromAppInit2").last().contains(""""FujifilmSPAShippingInfo":{"city":"Springfield"}"""))

        // an apostrophe in a saved address stays inside the next session's init string
        run.bridge.saveData("FujifilmSPABillingInfo", """{"name":"O'Neil"}""")
        // removing one user's preferred store keeps the others
        run.bridge.saveData("u1FujifilmSPAPreferredStore", """{"id":1}""")
        run.bridge.saveData("u2FujifilmSPAPreferredStore", """{"id":2}""")
        // Saving an empty string under one user's key removes only that user's entry.
        run.bridge.saveData("u1FujifilmSPAPreferredStore", "")
        assertTrue(run.checkout(run.photos(1)))
        run.loadPage()
        assertTrue(run.scripts("fromAppInit2").last().contains(""""FujifilmSPABillingInfo":{"name":"O\\u0027Neil"}"""))
        // Per-user keys are gathered under the shared key by their prefix, so only u2 remains
        // here.
        assertTrue(run.scripts("fromAppInit2").last().contains(""""FujifilmSPAPreferredStore":{"u2":{"id":2}}"""))
    }

    @Test
    fun checkoutSendsAtMostTheFirstHundredImages() {
        // 130 images given by URL, so more than the cap.
        val images = ArrayList((1..130).map { FFImage(URL("https://photos.example/$it.jpg")) })
        // The SDK's checkout is called directly because only the started intent is read and no SDK
        // activity is shown.
        FujifilmSPA.getInstance().checkout(run.host, 433, PrintSdkRun.API_KEY, FujifilmSPA.SdkEnvironment.Production,
            null, true, images, null, FujifilmSPA.LaunchPage.Home, null)
        @Suppress("UNCHECKED_CAST")
        val sent = shadowOf(run.host).nextStartedActivityForResult.intent.getSerializableExtra(FujifilmSPA.EXTRA_URIS) as ArrayList<FFImage>
        // The images sent are exactly the first SPA_IMAGE_LIMIT of the list, in their order.
        assertEquals(images.take(FujifilmSPA.SPA_IMAGE_LIMIT), sent)
        // The caller's list still holds all 130, so the SDK cuts down its own copy and leaves the
        // list passed in unchanged.
        assertEquals(130, images.size)
    }
}
