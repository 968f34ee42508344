// Stand-in for the cloud the manual backup uploads to (outside servers): Amazon S3 for the bucket
// the backend hands out, and the Cognito identity pool that gives the AWS SDK its credentials,
// both over HTTPS at their real host names through StandInNetwork. The pool hands out the key pair
// of the backend stand-in; S3 checks each request's SigV4 signature with it, and the session token,
// then stores the object it is sent under bucket and key.
package com.seltemex.standins

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CloudStandIn(private val backend: BackendStandIn) {
    /** Stored objects, by "bucket/key". */
    val objects = ConcurrentHashMap<String, ByteArray>()
    /** Keys whose upload S3 refuses (403), as a bucket policy that denies them would. */
    @Volatile
    var refuse: (key: String) -> Boolean = { false }

    private val identities = ConcurrentHashMap.newKeySet<String>()
    private val sessionTokens = ConcurrentHashMap.newKeySet<String>()
    private val servers = mutableListOf<HttpsServer>()
    private val gson = Gson()

    fun start(): CloudStandIn {
        servers += StandInNetwork.httpsServer(COGNITO_HOST).apply { createContext("/") { answer(it, ::cognito) } }
        servers += StandInNetwork.httpsServer(S3_HOST).apply { createContext("/") { answer(it, ::s3) } }
        servers.forEach { it.start() }
        return this
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    /** The keys stored in the backend's bucket under [prefix]. */
    fun keysUnder(prefix: String): List<String> =
        objects.keys.filter { it.startsWith("${backend.s3Bucket}/$prefix") }.map { it.removePrefix("${backend.s3Bucket}/") }.sorted()

    private fun answer(exchange: HttpExchange, work: (HttpExchange) -> Triple<Int, String, String>) {
        val (code, type, body) = try {
            work(exchange)
        } catch (t: Throwable) {
            Triple(500, "text/plain", t.toString())
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    /** Cognito Identity (JSON 1.1 protocol): GetId and GetCredentialsForIdentity, unauthenticated. */
    private fun cognito(exchange: HttpExchange): Triple<Int, String, String> {
        val json = "application/x-amz-json-1.1"
        val request = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
        return when (val target = exchange.requestHeaders.getFirst("X-Amz-Target")) {
            "AWSCognitoIdentityService.GetId" -> {
                val pool = request.get("IdentityPoolId")?.asString.orEmpty()
                // Any pool id in the region is accepted here; Cognito answers
                // ResourceNotFoundException for a pool that does not exist.
                if (!pool.startsWith("${backend.s3Region}:")) return Triple(400, json, cognitoError("ResourceNotFoundException", "No pool $pool"))
                val id = "${backend.s3Region}:${UUID.randomUUID()}".also { identities.add(it) }
                Triple(200, json, gson.toJson(mapOf("IdentityId" to id)))
            }
            "AWSCognitoIdentityService.GetCredentialsForIdentity" -> {
                val id = request.get("IdentityId")?.asString
                if (id !in identities) return Triple(400, json, cognitoError("ResourceNotFoundException", "No identity $id"))
                val token = UUID.randomUUID().toString().also { sessionTokens.add(it) }
                val credentials = mapOf(
                    "AccessKeyId" to backend.s3AccessKey, "SecretKey" to backend.s3SecretKey, "SessionToken" to token,
                    "Expiration" to System.currentTimeMillis() / 1000 + 3600
                )
                Triple(200, json, gson.toJson(mapOf("IdentityId" to id, "Credentials" to credentials)))
            }
            else -> Triple(400, json, cognitoError("UnknownOperationException", "$target"))
        }
    }

    private fun cognitoError(type: String, message: String) = gson.toJson(mapOf("__type" to type, "message" to message))

    /** S3 PutObject on the bucket's virtual host (the only call a single-part upload makes). */
    private fun s3(exchange: HttpExchange): Triple<Int, String, String> {
        val key = exchange.requestURI.path.removePrefix("/")
        val denied = when {
            // Only PutObject is served; GET, HEAD, DELETE and multipart calls, which S3 serves,
            // get 405 here.
            exchange.requestMethod != "PUT" -> return s3Error(405, "MethodNotAllowed")
            !signatureMatches(exchange) -> "SignatureDoesNotMatch"
            exchange.requestHeaders.getFirst("x-amz-security-token") !in sessionTokens -> "InvalidToken"
            refuse(key) -> "AccessDenied"
            else -> null
        }
        if (denied != null) return s3Error(403, denied)
        val headers = exchange.requestHeaders
        val chunked = headers.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true
        // Unlike S3, the body is not checked against x-amz-content-sha256 or Content-MD5, and the
        // chunk signatures of a streamed upload are not verified.
        val data = exchange.requestBody.use { if (chunked) readChunks(it) else it.readBytes() }
        objects["${backend.s3Bucket}/$key"] = data
        exchange.responseHeaders.add("ETag", "\"${hex(MessageDigest.getInstance("MD5").digest(data))}\"")
        return Triple(200, "application/xml", "")
    }

    private fun s3Error(code: Int, error: String) =
        Triple(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$error</Code><Message>$error</Message></Error>")

    /** The body of an aws-chunked upload: "<hex size>;chunk-signature=...\r\n<data>\r\n" until size 0. */
    private fun readChunks(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val header = generateSequence { input.read().takeIf { it >= 0 } }.takeWhile { it != '\n'.code }
                .map { it.toChar() }.joinToString("").trim()
            val size = header.substringBefore(';').toInt(16)
            if (size == 0) return out.toByteArray()
            out.write(input.readNBytes(size))
            input.readNBytes(2)
        }
    }

    /** Checks the request's AWS Signature Version 4 (the seed signature) with the backend's key pair. */
    private fun signatureMatches(exchange: HttpExchange): Boolean {
        // Query-string (presigned) signatures are not read, so such a request is refused here,
        // though S3 accepts it.
        val authorization = exchange.requestHeaders.getFirst("Authorization") ?: return false
        val fields = Regex("(\\w+)=([^,\\s]+)").findAll(authorization).associate { it.groupValues[1] to it.groupValues[2] }
        val (accessKey, date, region, service) = fields["Credential"]?.split("/")?.takeIf { it.size == 5 } ?: return false
        if (accessKey != backend.s3AccessKey) return false
        val signedHeaders = fields["SignedHeaders"]?.split(";") ?: return false
        val headers = exchange.requestHeaders
        val query = exchange.requestURI.rawQuery?.split("&")?.map { if ('=' in it) it else "$it=" }?.sorted()?.joinToString("&").orEmpty()
        val canonicalRequest = listOf(
            exchange.requestMethod, exchange.requestURI.rawPath, query,
            signedHeaders.joinToString("") { "$it:${headers.getFirst(it)?.trim()?.replace(Regex("\\s+"), " ")}\n" },
            signedHeaders.joinToString(";"), headers.getFirst("x-amz-content-sha256")
        ).joinToString("\n")
        val scope = "$date/$region/$service/aws4_request"
        // The x-amz-date is not compared with the clock; S3 refuses a request more than 15 minutes
        // off with RequestTimeTooSkewed.
        val stringToSign = "AWS4-HMAC-SHA256\n${headers.getFirst("x-amz-date")}\n$scope\n" +
            hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.toByteArray()))
        val signingKey = listOf(date, region, service, "aws4_request").fold("AWS4${backend.s3SecretKey}".toByteArray(), ::hmac)
        return hex(hmac(signingKey, stringToSign)) == fields["Signature"]
    }

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    companion object {
        /** The hosts of the backend stand-in's region (us-west-2) and bucket, as the SDK names them. */
        const val COGNITO_HOST = "cognito-identity.us-west-2.amazonaws.com"
        const val S3_HOST = "backups.s3.us-west-2.amazonaws.com"
    }
}
