/*
 * Finds every generated view binding class by listing the binding package's directory on the class
 * path. It then calls each class's static inflate(LayoutInflater) by reflection with an inflater
 * that uses the app theme. Failures are collected rather than thrown, so one run names every
 * broken layout.
 */
package com.seltemex.picturekeeperlibrary.databinding

import android.app.Application
import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.seltemex.picturekeeperlibrary.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Every view binding in the build inflates its layout and finds each view it binds there: bind()
 * throws "Missing required view with ID" for a view the layout lacks, and a view of another type
 * fails the binding's cast.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsInflateTest {
    @Test
    fun everyBindingInflatesItsLayout() {
        val pkg = LayoutsInflateTest::class.java.`package`!!.name
        // This works only where the package is a directory on disk, because File(URI) accepts only
        // file URIs.
        val names = javaClass.classLoader!!.getResources(pkg.replace('.', '/')).toList()
            .flatMap { File(it.toURI()).list()!!.toList() }
            .filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }.sorted()
        // Guards against a lookup that finds almost nothing, which would let the check pass with
        // an empty list.
        assertTrue("bindings found: $names", names.size > 50)

        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val failures = names.mapNotNull { name ->
            try {
                // invoke wraps the binding's own exception in InvocationTargetException, which is
                // why the message below uses e.cause.
                val binding = Class.forName("$pkg.$name").getMethod("inflate", LayoutInflater::class.java)
                    .invoke(null, inflater) as ViewBinding
                binding.root
                null
            } catch (e: Throwable) {
                "$name: ${(e.cause ?: e)}"
            }
        }
        // Comparing with an empty string puts every failure, one per line, in the assertion
        // message.
        assertEquals("", failures.joinToString("\n"))
    }
}
