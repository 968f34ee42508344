// Stand-in for the end of the app's process, for the crash-screen test (a JUnit rule). On a phone the
// app's crash handler (CustomActivityOnCrash) starts the crash screen and then ends the app's
// process with System.exit; the system starts a new process for the crash screen. Here every test
// shares one JVM: while the rule holds, the exit is refused, by a SecurityException thrown from
// System.exit, when the crash handler asks for it, so the handler ends there as the process would.
// The crash handler is also the JVM's default uncaught-exception handler: the one from before the
// test is put back after it, so that no later test reaches this test's app.
package com.seltemex.standins

import java.security.Permission
import org.junit.rules.ExternalResource

class StandInProcess : ExternalResource() {
    private var handler: Thread.UncaughtExceptionHandler? = null

    override fun before() {
        handler = Thread.getDefaultUncaughtExceptionHandler()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            // An exit from anywhere else passes this check and still ends the whole test JVM, not
            // one app process as on a phone.
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.any { it.className.startsWith(CRASH_HANDLER_PACKAGE) }) {
                    throw SecurityException("The app's process ended with status $status")
                }
            }
        })
    }

    override fun after() {
        @Suppress("DEPRECATION")
        System.setSecurityManager(null)
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    companion object {
        private const val CRASH_HANDLER_PACKAGE = "cat.ereza.customactivityoncrash."
    }
}
