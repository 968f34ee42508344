// Prepares, once per test JVM and before the first test, what points the code's fixed host names
// at the stand-in servers: the hosts file and the trust store named in surefire's argLine (the
// JVM reads its default trust store once, at the first TLS connection of any library). Every
// HTTPS stand-in gets its server from httpsServer(host): one certificate for all the host names
// below, each host on a loopback address of its own, port 443 as the code's URLs imply.
package com.seltemex.standins

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import printserver.PrintServer

class StandInNetwork : RunListener() {
    override fun testRunStarted(description: Description?) {
        prepare()
    }

    companion object {
        /** The fixed hosts the app's code and libraries call that have a stand-in here. */
        val HOSTS = listOf(
            "photospicker.googleapis.com",
            "api.deepai.org",
            "api.magicstudio.com",
            "api.openai.com",
            CloudStandIn.COGNITO_HOST,
            CloudStandIn.S3_HOST,
            "api.onesignal.com",
            "lh3.googleusercontent.com",
        )

        private const val PASSWORD = "changeit"
        private val dir: Path = Path.of("target/stand-ins")
        private val keyStoreFile: Path = dir.resolve("stand-ins.p12")

        /** The loopback address a stand-in host answers at. */
        fun address(host: String): InetAddress =
            InetAddress.getByName("127.0.20.${HOSTS.indexOf(host).also { require(it >= 0) { "$host is not in HOSTS" } } + 1}")

        @Synchronized
        fun prepare() {
            if (System.getProperty("standins.prepared") != null) return
            PrintServer.prepare(dir.resolve("print"))
            Files.createDirectories(dir)
            Files.deleteIfExists(keyStoreFile)
            val keytool = ProcessBuilder(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stand-ins",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=stand-ins",
                "-ext", "SAN=" + HOSTS.joinToString(",") { "dns:$it" }, "-storetype", "PKCS12",
                "-keystore", keyStoreFile.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD
            ).redirectErrorStream(true).start()
            val output = keytool.inputStream.readBytes().decodeToString()
            check(keytool.waitFor() == 0) { "keytool failed: $output" }

            val trustStore = File(System.getProperty("javax.net.ssl.trustStore"))
            val trusted = KeyStore.getInstance("PKCS12").apply { trustStore.inputStream().use { load(it, PASSWORD.toCharArray()) } }
            trusted.setCertificateEntry("stand-ins", keyStore().getCertificate("stand-ins"))
            trustStore.outputStream().use { trusted.store(it, PASSWORD.toCharArray()) }

            // With jdk.net.hosts.file set, the JVM resolves names only from that file, so any host
            // not listed there fails with UnknownHostException instead of going to DNS.
            val hosts = Path.of(System.getProperty("jdk.net.hosts.file"))
            val lines = Files.readAllLines(hosts).filter { line -> HOSTS.none { line.endsWith(" $it") } } +
                HOSTS.map { "${address(it).hostAddress} $it" }
            Files.write(hosts, lines)
            System.setProperty("standins.prepared", "true")
        }

        private fun keyStore(): KeyStore =
            KeyStore.getInstance("PKCS12").apply { Files.newInputStream(keyStoreFile).use { load(it, PASSWORD.toCharArray()) } }

        /** An HTTPS server for [host] (not started), with the stand-ins' certificate. */
        fun httpsServer(host: String): HttpsServer {
            prepare()
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagers.init(keyStore(), PASSWORD.toCharArray())
            val tls = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
            return HttpsServer.create(InetSocketAddress(address(host), 443), 0).apply {
                httpsConfigurator = HttpsConfigurator(tls)
                executor = Executors.newCachedThreadPool()
            }
        }
    }
}
