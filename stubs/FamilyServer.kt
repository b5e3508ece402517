/*
 * Stand-in for the family server, the game's server that can't be had here. It is not part of the
 * app: it is compiled with the test sources, started in-process by the tests and by the README's
 * command. It keeps every family in memory and computes each answer from what it was sent.
 */
package com.synevel.game.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.synevel.game.data.CatDto
import com.synevel.game.data.CatSpecDto
import com.synevel.game.data.ConfirmRequest
import com.synevel.game.data.ConfirmResponse
import com.synevel.game.data.FeedItemDto
import com.synevel.game.data.JoinRequest
import com.synevel.game.data.JoinResponse
import com.synevel.game.data.MeDto
import com.synevel.game.data.PersonalSpawnDto
import com.synevel.game.data.PlayerStatDto
import com.synevel.game.data.ReleaseDto
import com.synevel.game.data.ServerStateDto
import com.synevel.game.data.SubmitResultDto
import com.synevel.game.util.Geo
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FamilyServer(port: Int = 0, private val releases: List<ReleaseDto> = emptyList()) {
    private class Player(val id: Int, val token: String, val name: String, val family: String) {
        var foundTotal = 0
        var lastSeen: String? = null
        var home: Pair<Double, Double>? = null
    }
    private class FamilyCat(var cat: CatDto, val family: String, val authorId: Int)
    private class Spawn(var dto: PersonalSpawnDto, val playerId: Int)
    private class Feed(val family: String, val item: FeedItemDto)
    private class Pending(val photoUrl: String, val color: Int)
    private class Fail(val code: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true }
    private val rng = Random()
    private val players = mutableListOf<Player>()
    private val cats = mutableListOf<FamilyCat>()
    private val spawns = mutableListOf<Spawn>()
    private val feed = mutableListOf<Feed>()
    private val photos = mutableMapOf<String, ByteArray>()
    private val pending = mutableMapOf<String, Pending>()
    private val caughtReleaseCats = mutableSetOf<Pair<Int, Int>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (code, type, body) = try {
            Triple(200, "application/json", route(ex))
        } catch (e: Fail) {
            Triple(e.code, "text/plain; charset=utf-8", (e.message ?: "").toByteArray())
        } catch (e: Exception) {
            Triple(400, "text/plain; charset=utf-8", "Неверный запрос: ${e.message}".toByteArray())
        }
        ex.responseHeaders.add("Content-Type", if (code == 200 && ex.requestURI.path.startsWith("/photos/")) "image/jpeg" else type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun route(ex: HttpExchange): ByteArray {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = ex.requestBody.readBytes()
        if (path.startsWith("/photos/")) return photos[path] ?: throw Fail(404, "Нет такого фото")
        if (path == "/api/join") return reply(join(json.decodeFromString(String(body))))
        val me = players.firstOrNull { it.token == ex.requestHeaders.getFirst("X-Token") }
            ?: throw Fail(401, "Неизвестный игрок: войдите в семью заново")
        return when {
            path == "/api/state" -> reply(state(me, query["lat"]?.toDouble(), query["lon"]?.toDouble()))
            path == "/api/capture" -> reply(capture(me, query["kind"], query.getValue("targetId").toInt(), body))
            path == "/api/submit" -> reply(submit(body))
            path == "/api/confirm" -> reply(confirm(me, json.decodeFromString(String(body))))
            path.matches(Regex("/api/cats/\\d+/photo")) ->
                reply(addPhoto(me, path.split("/")[3].toInt(), query["photoToken"].orEmpty()))
            else -> throw Fail(404, "Нет такого адреса")
        }
    }

    private inline fun <reified T> reply(value: T) = json.encodeToString(value).toByteArray()

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    private fun join(req: JoinRequest): JoinResponse {
        if (req.name.isBlank() || req.familyCode.isBlank()) throw Fail(400, "Нужны имя и код семьи")
        val player = Player(players.size + 1, UUID.randomUUID().toString(), req.name.trim(), req.familyCode.trim())
        players += player
        return JoinResponse(player.id, player.token, player.name)
    }

    private fun state(me: Player, lat: Double?, lon: Double?): ServerStateDto {
        me.lastSeen = now()
        if (me.home == null && lat != null && lon != null) me.home = lat to lon
        me.home?.let { (hLat, hLon) ->
            cats.filter { it.family == me.family && it.authorId != me.id }
                .filter { c -> spawns.none { it.playerId == me.id && it.dto.cat.id == c.cat.id } }
                .forEach { c ->
                    val (sLat, sLon) = Geo.offset(hLat, hLon, rng.nextDouble() * 360.0, 70.0 + rng.nextDouble() * 380.0)
                    spawns += Spawn(PersonalSpawnDto(spawns.size + 1, sLat, sLon, false, c.cat), me.id)
                }
        }
        return ServerStateDto(
            me = MeDto(me.name, me.foundTotal),
            myCats = spawns.filter { it.playerId == me.id }.map { it.dto },
            releases = releases.map { r -> r.copy(cats = r.cats.filter { (me.id to it.id) !in caughtReleaseCats }) },
            cats = cats.filter { it.family == me.family }.map { it.cat },
            players = players.filter { it.family == me.family }.map { PlayerStatDto(it.name, it.foundTotal, it.lastSeen) },
            feed = feed.filter { it.family == me.family }.map { it.item }.reversed(),
        )
    }

    private fun keepPhoto(bytes: ByteArray): String {
        if (bytes.isEmpty()) throw Fail(400, "Пустое фото")
        val url = "/photos/${UUID.randomUUID()}.jpg"
        photos[url] = bytes
        return url
    }

    private fun capture(me: Player, kind: String?, targetId: Int, photo: ByteArray): MeDto {
        val name = when (kind) {
            "personal" -> spawns.firstOrNull { it.playerId == me.id && it.dto.id == targetId && !it.dto.taken }
                ?.also { it.dto = it.dto.copy(taken = true) }?.dto?.cat?.name
            "release" -> releases.flatMap { it.cats }.firstOrNull { it.id == targetId && (me.id to it.id) !in caughtReleaseCats }
                ?.also { caughtReleaseCats += me.id to it.id }?.let { it.cat?.name ?: "кота" }
            else -> null
        } ?: throw Fail(404, "Этого кота уже нет")
        me.foundTotal++
        feed += Feed(me.family, FeedItemDto(me.name, "поймал(а) $name", keepPhoto(photo), now()))
        return MeDto(me.name, me.foundTotal)
    }

    /** Average colour of the photo, as an opaque ARGB Int. */
    private fun averageColor(photo: ByteArray): Int {
        val img = ImageIO.read(ByteArrayInputStream(photo)) ?: throw Fail(400, "Это не фото")
        var r = 0L; var g = 0L; var b = 0L
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val p = img.getRGB(x, y)
            r += p shr 16 and 0xFF; g += p shr 8 and 0xFF; b += p and 0xFF
        }
        val n = img.width.toLong() * img.height
        return rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }

    private fun rgb(r: Int, g: Int, b: Int) = (0xFF shl 24) or (r shl 16) or (g shl 8) or b

    /** The colour moved the share [f] of the way toward grey level [toward] (0 darker, 255 lighter). */
    private fun shade(color: Int, f: Double, toward: Int): Int {
        fun ch(shift: Int) = (color shr shift and 0xFF).let { (it + (toward - it) * f).toInt() }
        return rgb(ch(16), ch(8), ch(0))
    }

    private fun colorDistance(a: Int, b: Int) = (0..2).sumOf { i -> abs((a shr (8 * i) and 0xFF) - (b shr (8 * i) and 0xFF)) }

    private fun submit(photo: ByteArray): SubmitResultDto {
        val color = averageColor(photo)
        val token = UUID.randomUUID().toString()
        pending[token] = Pending(keepPhoto(photo), color)
        val suggested = CatSpecDto(color, shade(color, 0.4, 0), shade(color, 0.6, 255), rgb(0x7C, 0xB3, 0x42))
        val known = cats.minByOrNull { colorDistance(it.cat.spec.bodyColor, color) }
            ?.takeIf { colorDistance(it.cat.spec.bodyColor, color) <= 60 }
        return SubmitResultDto(if (known != null) "match" else "new", token, suggested, known?.cat)
    }

    private fun confirm(me: Player, req: ConfirmRequest): ConfirmResponse {
        if (req.name.isBlank()) throw Fail(400, "У кота должно быть имя")
        val photo = pending.remove(req.photoToken) ?: throw Fail(404, "Фото не найдено, сфотографируйте ещё раз")
        val name = req.name.trim()
        val cat = CatDto(cats.size + 1, name, "$name живёт неподалёку. Первым его сфотографировал(а) ${me.name}.",
            req.spec, photo.photoUrl, photo.photoUrl, me.name)
        cats += FamilyCat(cat, me.family, me.id)
        feed += Feed(me.family, FeedItemDto(me.name, "нашёл(ла) нового кота: $name", photo.photoUrl, now()))
        return ConfirmResponse(cat)
    }

    private fun addPhoto(me: Player, catId: Int, photoToken: String): ConfirmResponse {
        val known = cats.firstOrNull { it.cat.id == catId && it.family == me.family } ?: throw Fail(404, "Нет такого кота")
        val photo = pending.remove(photoToken) ?: throw Fail(404, "Фото не найдено, сфотографируйте ещё раз")
        known.cat = known.cat.copy(photoUrl = photo.photoUrl, thumbUrl = photo.photoUrl)
        feed += Feed(me.family, FeedItemDto(me.name, "сфотографировал(а) ${known.cat.name}", photo.photoUrl, now()))
        return ConfirmResponse(known.cat)
    }
}

/** Starts the stand-in: port (default 8080), then an optional JSON file with a list of ReleaseDto. */
fun main(args: Array<String>) {
    val releases = args.getOrNull(1)?.let { Json.decodeFromString<List<ReleaseDto>>(File(it).readText()) } ?: emptyList()
    val server = FamilyServer(args.getOrNull(0)?.toInt() ?: 8080, releases)
    server.start()
    println("Family server stand-in on http://127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
