/*
 * Shadows InsetsController so that every insets state a window receives gains an IME source before
 * the real onStateChanged runs on it. The source covers the bottom two fifths of the display
 * frame, and its visibility follows the shadow input method manager's soft-input flag. attach
 * hooks that manager so each show or hide posts slide on the decor view. slide dispatches prepare,
 * then pushes a copy of the current state through the controller, which re-enters the shadow and
 * changes the insets. A one-shot layout listener then dispatches start, progress at fraction 1 and
 * end.
 */
package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.graphics.Insets
import android.view.InsetsController
import android.view.InsetsSource
import android.view.InsetsState
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.inputmethod.InputMethodManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stands in for the phone's on-screen keyboard, which Robolectric lacks. While the app has the soft input
 * shown through InputMethodManager, every insets state that the system gives a window holds the keyboard
 * over the lower two fifths of the screen, so getRootWindowInsets reports the IME visible. A test registers
 * it with @Config(shadows = [Keyboard::class]) and [attach]es it to the activity, whose views then get the
 * insets animation's prepare, start, progress and end calls each time the keyboard comes or goes, as on a phone.
 */
@Implements(InsetsController::class)
class Keyboard {
    /**
     * The controller this shadow belongs to, filled in by Robolectric. It is the receiver of the
     * direct call to the real method.
     */
    @RealObject private lateinit var controller: InsetsController

    @Implementation
    fun onStateChanged(state: InsetsState): Boolean {
        val frame = state.displayFrame
        val imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager::class.java)
        // For a display frame 2000 px tall, the IME source spans y 1200 to 2000 at full width.
        // getOrCreateSource reuses an existing IME source, so repeated states keep a single one.
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
            .setFrame(frame.left, frame.bottom - height(frame.height()), frame.right, frame.bottom)
            .setVisible(shadowOf(imm).isSoftInputVisible)
        // @Direct calls the real onStateChanged instead of this shadow, so there is no recursion.
        // The edited state goes in, and its Boolean result is returned unchanged.
        return reflector(Original::class.java, controller).onStateChanged(state)
    }

    @ForType(InsetsController::class)
    private interface Original {
        @Direct fun onStateChanged(state: InsetsState): Boolean
    }

    companion object {
        /**
         * Integer arithmetic truncates: 891 gives 1782 / 5 = 356.
         */
        private fun height(screenHeight: Int) = screenHeight * 2 / 5

        fun attach(activity: Activity) {
            val decor = activity.window.decorView
            // Posting defers slide until the main looper next runs, after the call that changed
            // soft-input visibility has returned.
            shadowOf(activity.getSystemService(InputMethodManager::class.java))
                .setSoftInputVisibilityHandler { decor.post { slide(decor) } }
        }

        private fun slide(decor: View) {
            // An IME animation with no interpolator and a 250 ms duration.
            val animation = WindowInsetsAnimation(WindowInsets.Type.ime(), null, 250)
            decor.dispatchWindowInsetsAnimationPrepare(animation)
            // The animation starts once the window is laid out with the new insets.
            decor.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first, so later layouts don't dispatch this animation a second time.
                    decor.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Applies the same two-fifths rule to the decor's laid-out height. This makes
                    // the bounds agree with the frame the shadow sets.
                    val keyboard = Insets.of(0, 0, 0, height(decor.height))
                    decor.dispatchWindowInsetsAnimationStart(animation, WindowInsetsAnimation.Bounds(Insets.NONE, keyboard))
                    // Fraction 1 reports the finished position in a single progress call.
                    animation.fraction = 1f
                    decor.dispatchWindowInsetsAnimationProgress(decor.rootWindowInsets, listOf(animation))
                    decor.dispatchWindowInsetsAnimationEnd(animation)
                }
            })
            // Passing a copy of the controller's current state through onStateChanged runs the
            // shadow above, which rewrites the IME source from the current visibility. The
            // resulting inset change leads to the layout the listener waits for.
            val insets = decor.viewRootImpl.insetsController
            insets.onStateChanged(InsetsState(insets.state, true))
        }
    }
}
