// Stand-in for the app's process, for the tests (a JUnit RunListener named in surefire's
// configuration). On a phone the app's crash handler (CustomActivityOnCrash) starts the crash
// screen and then ends the app's process with System.exit; the system starts a new process for the
// crash screen. Here every test shares one JVM: the exit is refused, by a SecurityException thrown
// from System.exit, when the crash handler asks for it, so the handler ends there as the process
// would have. The handler is also the JVM's default uncaught-exception handler, which the app sets
// once per start: each test begins and ends with the JVM's own handler back in place, so that every
// test's app installs its handler afresh and none outlives its test.
package com.seltemex.standins

import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.security.Permission

class StandInProcess : RunListener() {
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun testRunStarted(description: Description?) {
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.any { it.className.startsWith(CRASH_HANDLER_PACKAGE) }) {
                    throw SecurityException("The app's process ended with status $status")
                }
            }
        })
    }

    override fun testStarted(description: Description?) = Thread.setDefaultUncaughtExceptionHandler(jvmHandler)

    override fun testFinished(description: Description?) = Thread.setDefaultUncaughtExceptionHandler(jvmHandler)

    companion object {
        private const val CRASH_HANDLER_PACKAGE = "cat.ereza.customactivityoncrash."
    }
}
