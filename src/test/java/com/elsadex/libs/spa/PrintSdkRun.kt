/*
 * Drives the SDK under Robolectric from both sides. RecordingWebView keeps every script the SDK
 * evaluates in one shared list. PrintSdkRun starts the SDK activity from a host activity, fetches
 * the page from the print server over HTTPS and answers the recorded scripts through the bridge
 * named Android. A run goes checkout, then loadPage, then idle or idleUntil, and playPage walks
 * the recorded scripts from where it last stopped. The list is static and is cleared when a run is
 * made, so only one run at a time can read it.
 */
package com.elsadex.libs.spa

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import printserver.PrintServer
import java.io.File
import java.io.Serializable
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection

/** Keeps every script the SDK runs in its WebView (Robolectric keeps only the last one). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The script is recorded before the shadow's own handling, so scripts run back to back all
        // stay in the list.
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Static, so it outlives any one WebView; copy-on-write, so playPage and scripts() can
         * scan it while the SDK adds more.
         */
        val scripts: MutableList<String> = CopyOnWriteArrayList()
    }
}

/**
 * Plays the host app and the print web app around the SDK under Robolectric, against the print
 * server stand-in: the host checks out as the old caller does, the page makes the bridge calls
 * its script (PrintServer's page) makes. Used by the tests and by PrintCheckoutExample.
 */
class PrintSdkRun(val server: PrintServer) {
    /**
     * A plain activity, fully set up, whose start requests Robolectric records instead of carrying
     * out.
     */
    val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    lateinit var sdk: ActivityController<FujifilmSPASDKActivity>
    val webView: WebView get() = sdk.get().findViewById(R.id.webView)
    /**
     * Looked up on every use, so it always follows the WebView of the latest activity that
     * showStarted built.
     */
    val bridge get() = shadowOf(webView).getJavascriptInterface("Android") as FujifilmSPASDKActivity.WebAppInterface
    /** Whether idleUntil answers the SDK's calls as the page does (the rule tests call the bridge themselves). */
    var playsPage = true
    /**
     * Index of the next recorded script playPage has not answered; it only grows, so each script
     * is answered at most once.
     */
    private var handled = 0

    init {
        // The list is shared by all runs, so clearing it here means scripts() and playPage see
        // only this run's calls.
        RecordingWebView.scripts.clear()
    }

    /** n photos (JPEG files in the app's storage), wrapped as FFImage as the old caller does. */
    fun photos(n: Int): ArrayList<FFImage> = ArrayList((1..n).map { i ->
        val file = File(host.filesDir, "photo$i.jpg")
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        // Each photo gets its own colour, for example i = 1 gives rgb(40, 120, 215) and i = 2
        // gives rgb(80, 120, 175), so the files differ byte for byte and uploads can be told
        // apart.
        bitmap.eraseColor(Color.rgb(40 * i, 120, 255 - 40 * i))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        FFImage(file.path)
    })

    /** The old caller's checkout; false when the SDK started no activity. */
    fun checkout(images: ArrayList<FFImage>, userId: String? = null, options: Map<String, Serializable>? = null): Boolean {
        FujifilmSPA.getInstance().checkout(host, 433, API_KEY, FujifilmSPA.SdkEnvironment.Production,
            userId, true, images, null, FujifilmSPA.LaunchPage.Home, options)
        return showStarted()
    }

    /** Shows the activity the host was asked to start (Robolectric only records the request). */
    fun showStarted(): Boolean {
        // Takes the oldest recorded start request; null means checkout started nothing.
        val started = shadowOf(host).nextStartedActivityForResult ?: return false
        // The recorded intent is used to build and fully set up a real SDK activity, then the
        // looper runs the work it posted.
        sdk = Robolectric.buildActivity(FujifilmSPASDKActivity::class.java, started.intent).setup()
        idle()
        return true
    }

    /** Fetches the page the WebView was given from the stand-in, then tells the SDK it loaded. */
    fun loadPage(): String {
        val url = shadowOf(webView).lastLoadedUrl
        // The page is fetched only for the test's own checks, because the WebView under
        // Robolectric does not load it.
        val page = (URL(url).openConnection() as HttpsURLConnection).inputStream.use { String(it.readAllBytes()) }
        // The SDK's WebViewClient learns of the load only through this direct call.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        return page
    }

    /** Answers the SDK's calls into the page the way the page's script does. */
    fun playPage() {
        while (handled < RecordingWebView.scripts.size) {
            val script = RecordingWebView.scripts[handled++]
            when {
                // fromAppInit2 is answered with an init that asks for error-level logging only.
                script.startsWith("fromAppInit2(") -> bridge.init("""{"minLogLevel":"Error"}""")
                script.startsWith("fromAppGetUserImages(") ->
                    bridge.checkOutWithImagesInCart(argument(script).let { org.json.JSONArray(it) }
                        .let { images -> (0 until images.length()).joinToString(",") })
                script.startsWith("fromAppGetImagesInCart(") -> {
                    // The cart's length is reported as the prints count, then payment data is
                    // asked for, as the page does once the cart has arrived.
                    bridge.updateCartItemCount(org.json.JSONArray(argument(script)).length(), "prints")
                    bridge.getPaymentData("""{"paymentMethod":"paypalexpress","amount":"12.50","tkey":"sandbox_tokenization_key"}""")
                }
            }
        }
    }

    /** Runs the main looper (and the page) until the condition holds, for up to 20 s. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        // The deadline is wall-clock time because uploads run on other threads while the looper is
        // idled.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            idle()
            if (playsPage) playPage()
            if (condition()) return true
            // The short sleep gives background threads time to post their results between looper
            // runs.
            Thread.sleep(20)
        }
        return false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun scripts(function: String) = RecordingWebView.scripts.filter { it.startsWith("$function(") }

    fun dialogsShowing() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The SDK's result to the host: STATUS_CODE, or null while it runs. */
    fun status(): Int? = shadowOf(sdk.get()).resultIntent?.getIntExtra(FujifilmSPA.EXTRA_STATUS_CODE, -1)

    companion object {
        const val API_KEY = "example-api-key"

        // Returns the text between the first (' and the last '), which is a single quoted
        // argument.
        private fun argument(script: String) = script.substringAfter("('").substringBeforeLast("')")
    }
}
