/*
 * Drives the SDK's checkout call under Robolectric against a local print server started from a
 * directory of files, and prints what it observes instead of asserting. PrintSdkRun wraps that
 * server and supplies the host activity, sample photos, the web view, the scripts sent to the
 * page, and the bridge. One call with three photos runs through upload, cart, a payment choice and
 * cancellation. Then come an empty image list, an empty list with adding photos disabled, and an
 * invalid user id.
 */
package com.elsadex.libs.spa

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import printserver.PrintServer
import java.io.File
import java.io.Serializable
import java.nio.file.Path

/**
 * The README's print SDK example, run under Robolectric against the print server stand-in:
 * mvn -B -ntp test -Dtest=PrintCheckoutExample (not part of the test run: no "Test" in its name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, shadows = [RecordingWebView::class], instrumentedPackages = ["io.card.payment"])
class PrintCheckoutExample {

    /**
     * use closes the server when the run ends, even if a step throws.
     */
    @Test
    fun run() = PrintServer.start(Path.of("target/stand-ins/print")).use { server ->
        val run = PrintSdkRun(server)
        val activity = run.host

        // the example, as the old caller does it: local images wrapped as FFImage, then checkout
        val images: ArrayList<FFImage> = run.photos(3)
        FujifilmSPA.getInstance().checkout(activity, 433, "example-api-key", FujifilmSPA.SdkEnvironment.Production,
            null, true, images, null, FujifilmSPA.LaunchPage.Home, null)

        say("checkout of ${images.size} photos: SDK activity shown: ${run.showStarted()}")
        say("its web app: ${run.webView.let { org.robolectric.Shadows.shadowOf(it).lastLoadedUrl }}, " +
            "page from the stand-in: ${run.loadPage().length} characters")
        // Waits until the cart has been sent to the page and no dialog is open.
        run.idleUntil { run.scripts("fromAppGetImagesInCart").isNotEmpty() && run.dialogsShowing().isEmpty() }
        say("bridge: init -> ${run.scripts("fromAppGetUserImages").size} image list sent to the page")
        // Comparing the file bytes counts a photo that was posted twice only once among the
        // distinct photos.
        say("uploads to the stand-in: ${server.uploads.size} posts of ${server.uploads.map { it.file.readBytes().toList() }.toSet().size} distinct photos, ids ${server.uploads.map { it.id }}")
        say("uploaded images reported to the page: ${run.scripts("fromAppGetUploadedImage").size + run.scripts("fromAppGetUploadedImageForUniqueIdentifier").size}")
        say("cart sent to the page: ${run.scripts("fromAppGetImagesInCart").single().take(120)}...")
        // A value of -1 means the cart count was never stored.
        say("bridge: cart count -> stored ${PreferenceManager.getDefaultSharedPreferences(activity).getInt("printscartCount", -1)}")
        say("bridge: PayPal payment chosen -> payment data sent to the page: ${run.scripts("fromAppGetPaymentData")}, processing dialog showing: ${run.dialogsShowing().isNotEmpty()} (cancelled, unpaid)")
        val screen = run.sdk.get().window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // The decor view is drawn into a bitmap and saved as PNG, where the quality argument has
        // no effect.
        screen.draw(Canvas(picture))
        val file = File("target/print-example/sdk-activity.png").apply { parentFile.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("picture of the SDK activity: $file")
        run.bridge.onCancel()
        // The !! throws if the run has no status to report.
        say("page closes the SDK: STATUS_CODE ${run.status()} (${ErrorCode.fromStatusCode(run.status()!!)})")

        // Taken first, so the difference below counts only the uploads caused by the empty
        // checkout.
        val posts = server.uploads.size
        FujifilmSPA.getInstance().checkout(activity, 433, "example-api-key", FujifilmSPA.SdkEnvironment.Production,
            null, true, ArrayList(), null, FujifilmSPA.LaunchPage.Home, null)
        val shown = run.showStarted()
        say("empty image list, as the caller passes options: SDK shown: $shown (photos can be added inside it), new uploads: ${server.uploads.size - posts}")
        FujifilmSPA.getInstance().checkout(activity, 433, "example-api-key", FujifilmSPA.SdkEnvironment.Production,
            null, true, ArrayList(), null, FujifilmSPA.LaunchPage.Home,
            mapOf<String, Serializable>(FujifilmSPA.EXTRA_ADD_MORE_PHOTOS_DISABLED to true))
        say("empty image list with adding photos disabled: SDK shown: ${run.showStarted()}")

        // The same call with a malformed user id; the status code is turned into an ErrorCode for
        // the printed line.
        FujifilmSPA.getInstance().checkout(activity, 433, "example-api-key", FujifilmSPA.SdkEnvironment.Production,
            "not a valid id!", true, run.photos(1), null, FujifilmSPA.LaunchPage.Home, null)
        run.showStarted()
        say("invalid user id: STATUS_CODE ${run.status()} (${ErrorCode.fromStatusCode(run.status()!!)})")
    }

    /**
     * The shared prefix lets these lines be picked out of the test output.
     */
    private fun say(line: String) = println("[print example] $line")
}
