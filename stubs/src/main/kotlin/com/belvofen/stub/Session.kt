// Stand-in game server for local runs and tests; not the real server.
package com.belvofen.stub

import kotlin.math.cos
import kotlin.math.sin
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.ConnectRequestBin
import com.belvofen.pzoprotocol.ConnectResponseBin
import com.belvofen.pzoprotocol.ConnectVersionMismatchBin
import com.belvofen.pzoprotocol.DisconnectRequestBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.PongResponseBin
import com.belvofen.pzoprotocol.ReportPingRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.TimeResponseBin
import com.belvofen.pzoprotocol.UdpSessionTokenRequestBin
import com.belvofen.pzoprotocol.UdpSessionTokenResponseBin
import com.belvofen.pzoprotocol.WeatherStateResponseBin
import com.belvofen.pzoprotocol.auth.LoginRequestBin
import com.belvofen.pzoprotocol.auth.LoginResponseBin
import com.belvofen.pzoprotocol.auth.RegistrationRequestBin
import com.belvofen.pzoprotocol.auth.RegistrationResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.postal.GetMailboxRequestBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoprotocol.states.SwitchMapResponseBin
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.net.Socket
import java.net.SocketAddress
import java.util.UUID

const val SERVER_VERSION = 58
const val DOWNLOAD_URL = "http://127.0.0.1/pzo-client-latest"
private const val MAX_PAYLOAD_BYTES = 16 * 1024 * 1024

/** One TCP client: reads length-prefixed frames on its own thread and answers them. */
class Session(private val socket: Socket) : Runnable {
    private val input = DataInputStream(socket.getInputStream().buffered())
    private val output = DataOutputStream(socket.getOutputStream().buffered())
    val peer = socket.remoteSocketAddress.toString()

    @Volatile var account: World.Account? = null
    @Volatile var inWorld = false
    @Volatile var udpToken: String? = null
    @Volatile var udpAddress: SocketAddress? = null
    @Volatile var pingMs = 0
    @Volatile private var closed = false
    // Work that must follow the reply on the wire (the world pushes after the hero data).
    private var afterReply: (() -> Unit)? = null

    override fun run() {
        log("connected $peer")
        try {
            while (!closed) {
                val len = input.readInt()
                if (len < 0 || len > MAX_PAYLOAD_BYTES) throw IllegalStateException("bad frame length $len")
                val raw = ByteArray(len)
                input.readFully(raw)
                val msg = try {
                    BincoDecoder.decode(raw)
                } catch (e: Exception) {
                    val id = if (raw.size >= 2) ((raw[0].toInt() and 0xFF) shl 8) or (raw[1].toInt() and 0xFF) else -1
                    log("$peer: cannot decode message id $id (${e.message}), ignored")
                    continue
                }
                receive(msg)
            }
        } catch (_: EOFException) {
        } catch (e: Exception) {
            if (!closed) log("$peer: ${e::class.java.simpleName}: ${e.message}")
        } finally {
            close()
        }
    }

    /** A wrapped request is answered wrapped with the same id; a bare one, bare. */
    fun receive(msg: BincoInterface) = synchronized(this) {
        if (msg is RequestWithIDBin) {
            val reply = handle(msg.request)
            if (reply != null) send(ResponseWithIDBin(msg.id, reply))
        } else {
            handle(msg)?.let { send(it) }
        }
        afterReply?.invoke()
        afterReply = null
    }

    fun send(msg: BincoInterface) {
        if (closed) return
        val bytes = msg.toMessage()
        try {
            synchronized(output) {
                output.writeInt(bytes.size)
                output.write(bytes)
                output.flush()
            }
        } catch (e: Exception) {
            log("$peer: write failed: ${e.message}")
            close()
        }
    }

    fun close() {
        if (closed) return
        closed = true
        runCatching { socket.close() }
        World.sessions.remove(this)
        leaveWorld()
        account?.let { if (it.session === this) it.session = null }
        log("disconnected $peer")
    }

    private fun handle(msg: BincoInterface): BincoInterface? = when (msg) {
        is ConnectRequestBin ->
            if (msg.version == SERVER_VERSION) ConnectResponseBin.SUCCESS
            else ConnectVersionMismatchBin(SERVER_VERSION, DOWNLOAD_URL)
        is PingRequestBin -> PongResponseBin()
        is ReportPingRequestBin -> { pingMs = msg.pingMs; null }
        is DisconnectRequestBin -> { close(); null }
        is RegistrationRequestBin -> register(msg.login, msg.password)
        is LoginRequestBin -> login(msg.login, msg.password)
        is UdpSessionTokenRequestBin -> udpToken()
        is GetHeroDataRequestBin -> heroData()
        is MoveRequestBin -> { move(msg); null }
        is IdleRequestBin -> { idle(msg); null }
        is GetMailboxRequestBin -> account?.let { a -> GetMailboxResponseBin(synchronized(a.mailbox) { a.mailbox.toList() }) }
        // An area may take a chat line as a command to the server; any other line is relayed.
        is BesideChatMessageRequestBin -> { if (areas.none { it(this, msg) != null }) besideChat(msg.text); null }
        is GlobalChatMessageRequestBin -> { globalChat(msg.text); null }
        is OnWriteChatMessageRequestBin -> { onWrite(); null }
        is GlobalChatHistoryRequestBin -> GlobalChatHistoryResponseBin(World.packedChatHistory())
        else -> when (val answer = areas.firstNotNullOfOrNull { it(this, msg) }) {
            null -> {
                log("$peer: unhandled ${msg::class.java.simpleName} (id ${msg.bincoId}), ignored")
                null
            }
            else -> answer as? BincoInterface
        }
    }

    private fun loginSymbolsOk(login: String) = login.all { it.isLetterOrDigit() || it == '_' || it == '-' }
    private fun passwordSymbolsOk(password: String) = password.all { it > ' ' && !it.isISOControl() }

    private fun register(login: String, password: String): RegistrationResponseBin {
        val result = when {
            login.length < 3 -> RegistrationResponseBin.SHORT_LOGIN
            !loginSymbolsOk(login) -> RegistrationResponseBin.LOGIN_BAD_SYMBOLS
            password.length < 3 -> RegistrationResponseBin.SHORT_PASSWORD
            !passwordSymbolsOk(password) -> RegistrationResponseBin.PASSWORD_BAD_SYMBOLS
            // The client shows chat lines from "SERVER" as system notices, so no player may take it.
            login.equals("SERVER", ignoreCase = true) -> RegistrationResponseBin.LOGIN_FORBIDDEN
            World.register(login, password) == null -> RegistrationResponseBin.USER_ALREADY_REGISTERED
            else -> RegistrationResponseBin.SUCCESS
        }
        log("$peer: registration '$login' -> $result")
        return result
    }

    private fun login(login: String, password: String): BincoInterface {
        val result = when {
            login.length < 3 -> LoginResponseBin.SHORT_LOGIN
            !loginSymbolsOk(login) -> LoginResponseBin.LOGIN_BAD_SYMBOLS
            password.length < 3 -> LoginResponseBin.SHORT_PASSWORD
            !passwordSymbolsOk(password) -> LoginResponseBin.PASSWORD_BAD_SYMBOLS
            else -> {
                val a = World.find(login)
                // The client shows USER_NOT_FOUND as "wrong login or password".
                if (a == null || a.password != password) LoginResponseBin.USER_NOT_FOUND
                else banAnswer(a.login) ?: synchronized(a) {
                    val holder = a.session
                    if (holder != null && holder !== this) LoginResponseBin.USER_ALREADY_AUTHORIZED
                    else if (account != null && account !== a) LoginResponseBin.USER_ALREADY_AUTHORIZED
                    else {
                        a.session = this
                        account = a
                        LoginResponseBin.SUCCESS
                    }
                }
            }
        }
        log("$peer: login '$login' -> ${(result as? LoginBannedResponseBin)?.message ?: result}")
        return result
    }

    /** An empty token tells the client its player is not known on this connection yet. */
    private fun udpToken(): UdpSessionTokenResponseBin {
        if (account == null) return UdpSessionTokenResponseBin("")
        val token = UUID.randomUUID().toString()
        udpToken = token
        udpAddress = null
        return UdpSessionTokenResponseBin(token)
    }

    private fun heroData(): GetHeroDataResponseBin? {
        val a = account ?: return null
        val h = a.hero
        val reply = heroDataOf(h)
        if (!inWorld) afterReply = { enterWorld(h) }
        return reply
    }

    /**
     * The client sends no "enter world" request: after the hero data the server pushes the map,
     * the hero's Player object and the players already there, and shows the newcomer to them.
     */
    private fun enterWorld(h: World.Hero) {
        synchronized(World) {
            if (inWorld || closed) return
            inWorld = true
            joinMap(h)
        }
        send(TimeResponseBin(World.gameTimeSec()))
        send(WeatherStateResponseBin(World.rain, World.nightAlpha()))
        log("$peer: ${h.name} (object ${h.id}) entered ${h.map} at ${h.x},${h.y}")
    }

    /** The map, the hero's Player object and the players already there; the newcomer is shown to them. */
    fun joinMap(h: World.Hero) {
        send(SwitchMapResponseBin(h.map))
        send(newPlayerObject(h))
        pushNpcs(h.map)
        lightBonfire(h)
        mapJoins.forEach { it(this, h.map) }
        World.sessionsOnMap(h.map).filter { it !== this }.forEach { other ->
            other.account?.hero?.let { send(newPlayerObject(it)) }
            other.send(newPlayerObject(h))
        }
    }

    private fun leaveWorld() {
        val h = account?.hero ?: return
        synchronized(World) {
            if (!inWorld) return
            inWorld = false
            World.sessionsOnMap(h.map).forEach { it.send(RemoveObjectFromMapResponseBin(h.id)) }
            h.state = "IDLE"
        }
    }

    private fun move(m: MoveRequestBin) {
        val h = account?.hero ?: return
        if (!inWorld || h.state == "Dead" || !arrived(m.x, m.y)) return
        if (h.state == "IDLE") {
            h.x = m.x
            h.y = m.y
        }
        h.direction = m.direction
        h.state = if (m.run) "Run" else "Move"
        h.speed = if (m.run) World.RUN_SPEED else World.WALK_SPEED
        h.moveWhileAiming = m.moveWhileAiming
        syncToMap(h, listOf(
            StringFieldBin(1, h.state),
            FloatFieldBin(2, h.x),
            FloatFieldBin(3, h.y),
            FloatFieldBin(4, h.direction),
            FloatFieldBin(5, h.speed),
            IntFieldBin(32, if (h.moveWhileAiming) 1 else 0),
        ))
    }

    private fun idle(m: IdleRequestBin) {
        val h = account?.hero ?: return
        // A standing client keeps resending Idle until its reload or weapon switch shows; that Idle must not end it.
        if (!inWorld || h.state == "Dead" || h.state == "Reloading" || h.state == "SwitchingWeapon" || !arrived(m.x, m.y)) return
        h.x = m.x
        h.y = m.y
        h.state = "IDLE"
        h.moveWhileAiming = false
        syncToMap(h, listOf(
            StringFieldBin(1, h.state),
            FloatFieldBin(2, h.x),
            FloatFieldBin(3, h.y),
            FloatFieldBin(4, h.direction),
        ))
    }

    /** Moves a walking or running hero on along its direction; y is flattened by 1.5 as the client draws it. */
    fun advance(dtSec: Float) {
        val h = account?.hero ?: return
        if (!inWorld || h.state != "Move" && h.state != "Run") return
        h.x += cos(h.direction) * h.speed * dtSec
        h.y += sin(h.direction) * h.speed * dtSec / 1.5f
        syncToMap(h, listOf(FloatFieldBin(2, h.x), FloatFieldBin(3, h.y)))
    }

    fun syncToMap(h: World.Hero, fields: List<BincoInterface>) {
        val sync = SyncFieldsResponseBin(h.id, World.nextNonce.getAndIncrement(), fields)
        World.sessionsOnMap(h.map).forEach { it.send(sync) }
    }

    private fun besideChat(text: String) {
        val h = account?.hero ?: return
        if (!inWorld) return
        // The client shows a balloon over the speaker only for lines tagged as map-object talk.
        val msg = BesideChatMessageResponseBin(h.id, "@@TALK|$text")
        World.sessionsOnMap(h.map).forEach { it.send(msg) }
    }

    private fun globalChat(text: String) {
        val h = account?.hero ?: return
        World.addChat(h.name, text)
        val msg = GlobalChatMessageResponseBin(h.name, text)
        World.sessions.filter { it.account != null }.forEach { it.send(msg) }
    }

    private fun onWrite() {
        val h = account?.hero ?: return
        if (!inWorld) return
        val msg = OnWriteChatMessageResponseBin(h.id)
        World.sessionsOnMap(h.map).filter { it !== this }.forEach { it.send(msg) }
    }
}

/** Player object fields as Player.sync reads them. */
fun newPlayerObject(h: World.Hero): NewObjectResponseBin = NewObjectResponseBin(
    h.id, "Player", listOf(
        StringFieldBin(1, h.state),
        FloatFieldBin(2, h.x),
        FloatFieldBin(3, h.y),
        FloatFieldBin(4, h.direction),
        FloatFieldBin(5, h.speed),
        StringFieldBin(7, h.name),
        StringFieldBin(8, factionTag(h.factionId)),
        IntFieldBin(9, h.life),
        IntFieldBin(10, h.maxLife),
        StringFieldBin(11, "default"),
        StringFieldBin(12, h.gunType),
        IntFieldBin(18, h.stamina),
        IntFieldBin(23, h.level),
        IntFieldBin(30, h.staminaMax),
        StringFieldBin(43, h.gun?.type ?: ""),
        StringFieldBin(44, h.gun?.weaponSkin ?: ""),
    )
)

fun inventoryOf(h: World.Hero): InventoryBin {
    val empty = EmptyFieldBin()
    val art = h.artifacts.map { it?.charged() ?: empty }
    return InventoryBin(
        gun = h.gun ?: empty, gloves = h.gloves ?: empty, boots = h.boots ?: empty, armor = h.armor ?: empty,
        helmet = h.helmet ?: empty, artifact1 = art[0], artifact2 = art[1], artifact3 = art[2], artifact4 = art[3],
        items = h.items.map { it.charged() }, equip = h.equip.toList(), gunSecondary = h.gunSecondary ?: empty,
        activeGunSlot = h.activeGunSlot, artifact5 = art[4],
    )
}

fun heroDataOf(h: World.Hero): GetHeroDataResponseBin {
    return GetHeroDataResponseBin(
        id = h.id, quests = h.quests.map { GetHeroDataResponseBin.QuestBin(it) }, combatExp = h.combatExp,
        skills = h.skills.toList(), money = h.money,
        inventory = inventoryOf(h), survivalExp = h.survivalExp, supportExp = h.supportExp, repaBar = h.repaBar,
        donatMoney = h.donatMoney,
        stamina = h.stamina, pdaBg = "", mzaBg = "", killsKaban = h.killsKaban, killsZombie = h.killsZombie,
        killsDog = h.killsDog, totalKills = h.killsKaban + h.killsZombie + h.killsDog, level = h.level,
        premiumUntilMs = h.premiumUntilMs, premiumActive = h.premiumUntilMs > System.currentTimeMillis(),
        // The client reads the free perk points from these fields.
        combatExpSpent = freePoints(h, 0), survivalExpSpent = freePoints(h, 1), supportExpSpent = freePoints(h, 2),
        oneTimeQuestsDone = h.oneTimeQuestsDone.toList(),
        levelRewardsClaimed = emptyList(), barmanDogsKillsStart = 0, popKabanKillsStart = 0,
        popDogKillsStart = 0, tutorialDogKillsStart = 0, tutorialKabanKillsStart = 0, killsBandit = 0,
        barBountyJson = "{}", factionId = h.factionId, factionIsLeader = h.factionIsLeader,
        combatWeaponDamage = h.weaponDamage, combatReloadSec = h.reloadSec, combatWeaponRange = h.weaponRange,
        combatFireRateSec = h.fireRateSec, combatAccuracy = h.accuracy, combatCritChance = 0.05f,
        combatCritMultiplier = 1.5f, combatThickSkin = false,
        combatWalkSpeed = World.WALK_SPEED, combatRunSpeed = World.RUN_SPEED,
        donateLimitedMaskhalatRemaining = 0, donateLimitedMosinka9mayRemaining = 0,
        achievements = h.achievements.toList(), harvestSpawnerHerbs = 0, barStashUpgradeRes = h.barStashUpgradeRes, barStashUpgradeDonat = h.barStashUpgradeDonat,
        egerInspectMask = h.egerInspectMask, bolotnikHerbNeed = h.bolotnikHerbNeed, yusufMontanaKillDone = false, atpRaidBanditKillsStart = 0,
        synthesisSuccessTotal = h.synthesisSuccessTotal, killsPlayer = h.killsPlayer, playTimeSec = 0, artifactT1SeriesJson = "{}",
        mainSynthesisSuccessTotal = h.mainSynthesisSuccessTotal, bonfireCookSuccessTotal = h.bonfireCookSuccessTotal, bonfireChertovkaSuccessTotal = 0,
        bonfireDailyClaimedGameDay = -1, battlePassExp = h.battlePassExp,
        battlePassLevel = com.belvofen.pzoresources.battlepass.BattlePassProgression.levelFromExp(h.battlePassExp),
        battlePassPremiumActive = h.battlePassPremiumActive, battlePassFreeClaimed = h.battlePassFreeClaimed.toList(),
        battlePassPremiumClaimed = h.battlePassPremiumClaimed.toList(), mutantWaveKabanKillsStart = 0,
        podvalEntryLockedUntilMs = 0L, yusufMontanaKeyDone = false, repaKordon = 0, repaSvalka = 0, repaLyubech = 0,
        artifactScanBoostUntilMs = 0L, artifactScanBoostRadius = 0f, artifactScanCooldownUntilMs = h.scanCooldownUntilMs,
        killsKrovosos = 0, egerKrovososKillsStart = 0,
    )
}
