/*
 * Wraps the family server's HTTP endpoints in suspend functions. Each public call builds a path
 * and an optional body and passes them through call to request, which opens one HttpURLConnection
 * on Dispatchers.IO. The answer is decoded with a lenient Json instance. JSON bodies come from
 * encodeToString, and photos are sent whole as raw JPEG bytes; only photo returns its bytes
 * undecoded.
 */
package com.synevel.game.data

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Client of the family server. Every call runs on Dispatchers.IO; the player's token goes in the
 * X-Token header, and an answer other than 2xx is thrown as an IOException with the server's text;
 * only [capture], whose caller does not catch, keeps a failed upload to itself and returns null.
 */
object ServerApi {
    /**
     * Unknown keys are ignored, so fields the server sends beyond the DTOs don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun join(baseUrl: String, request: JoinRequest): JoinResponse =
        json.decodeFromString(call(baseUrl, "/api/join", null, "POST", json.encodeToString(request).toByteArray(), JSON))

    /**
     * Location is sent only when both coordinates are present: lat 55.5 and lon 37.25 give
     * "?lat=55.5&lon=37.25", and one null sends none.
     */
    suspend fun state(baseUrl: String, token: String, lat: Double?, lon: Double?): ServerStateDto {
        val query = if (lat != null && lon != null) "?lat=$lat&lon=$lon" else ""
        return json.decodeFromString(call(baseUrl, "/api/state$query", token))
    }

    /**
     * Only an IOException becomes null; that covers a network failure, a non-2xx answer and an
     * unreadable photo file. A body that fails to decode still throws.
     */
    suspend fun capture(baseUrl: String, token: String, kind: String, targetId: Int, photo: File): MeDto? = try {
        json.decodeFromString(call(baseUrl, "/api/capture?kind=${enc(kind)}&targetId=$targetId", token, "POST", photo.readBytes(), JPEG))
    } catch (e: IOException) {
        null
    }

    suspend fun submit(baseUrl: String, token: String, photo: File): SubmitResultDto =
        json.decodeFromString(call(baseUrl, "/api/submit", token, "POST", photo.readBytes(), JPEG))

    suspend fun confirm(baseUrl: String, token: String, request: ConfirmRequest): ConfirmResponse =
        json.decodeFromString(call(baseUrl, "/api/confirm", token, "POST", json.encodeToString(request).toByteArray(), JSON))

    /** Adds the photo kept under [photoToken] to the family cat [catId]. */
    suspend fun addPhoto(baseUrl: String, token: String, catId: Int, photoToken: String): ConfirmResponse =
        json.decodeFromString(call(baseUrl, "/api/cats/$catId/photo?photoToken=${enc(photoToken)}", token, "POST"))

    /** The bytes behind a photo path of this server, such as CatDto.photoUrl. */
    suspend fun photo(baseUrl: String, path: String): ByteArray = request(baseUrl, path, null, "GET", null, null)

    private const val JSON = "application/json"
    private const val JPEG = "image/jpeg"

    /**
     * Form encoding for query values: "a b&c" becomes "a+b%26c".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Decodes the answer bytes as UTF-8 text for the Json decoders.
     */
    private suspend fun call(
        baseUrl: String, path: String, token: String?, method: String = "GET",
        body: ByteArray? = null, type: String? = null,
    ): String = String(request(baseUrl, path, token, method, body, type))

    private suspend fun request(
        baseUrl: String, path: String, token: String?, method: String, body: ByteArray?, type: String?,
    ): ByteArray = withContext(Dispatchers.IO) {
        val conn = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 20_000
            if (token != null) conn.setRequestProperty("X-Token", token)
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", type)
                conn.outputStream.use { it.write(body) }
            }
            // Reading responseCode sends the request and waits for the status line, within the
            // timeouts above.
            val code = conn.responseCode
            if (code !in 200..299) {
                // A failed answer may have no error stream; in that case, or when its text is
                // blank, the message falls back to the status, e.g. "HTTP 404".
                val text = conn.errorStream?.use { String(it.readBytes()) }.orEmpty()
                throw IOException(text.ifBlank { "HTTP $code" })
            }
            conn.inputStream.use { it.readBytes() }
        } finally {
            // Runs on success and on every throw, so no connection stays open.
            conn.disconnect()
        }
    }
}
