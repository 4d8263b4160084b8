// Stand-in game server for local runs and tests; not the real server.
package com.belvofen.stub

import com.belvofen.pzocore.utils.PlayerLevel
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.LimitedWeaponEffects
import com.belvofen.pzoresources.items.Template
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** The server's whole state, in memory: accounts with their heroes, connected sessions, chat. */
object World {
    const val START_MAP = "map"
    const val WALK_SPEED = 120f
    const val RUN_SPEED = 180f
    const val CHAT_HISTORY_RECORD_SEP = '\u001E'
    const val CHAT_HISTORY_FIELD_SEP = '\u001F'
    private const val CHAT_HISTORY_MAX = 50
    // Game time runs 12 times faster than real time and starts at 08:00 (the client's Time class).
    private const val TIME_FLOW_SPEED = 12
    private const val START_TIME_SEC = 8 * 3600

    class Hero(
        val id: Int,
        var name: String,
        val items: MutableList<ItemBin>,
        var gun: ItemBin?,
        var gunType: String,
        // Combat stats shown in the inventory, taken from the gun's item file.
        val weaponDamage: Float,
        val reloadSec: Float,
        val weaponRange: Int,
        val fireRateSec: Float,
        val accuracy: Float,
    ) {
        var map = START_MAP
        var x = 1280f
        var y = 1280f
        var direction = 0f
        var state = "IDLE"
        var speed = WALK_SPEED
        var moveWhileAiming = false
        var life = 100
        var maxLife = 100
        var stamina = 100
        var staminaMax = 100
        /** The level its experience reaches in the client's own PlayerLevel table. */
        val level get() = (1..PlayerLevel.MAX_LEVEL).last { PlayerLevel.totalExpForLevel(it) <= combatExp + survivalExp + supportExp }
        var money = 500
        var factionId = 0
        var factionIsLeader = false
        var gunSecondary: ItemBin? = null
        var gloves: ItemBin? = null
        var boots: ItemBin? = null
        var armor: ItemBin? = null
        var helmet: ItemBin? = null
        val artifacts = arrayOfNulls<ItemBin>(5)
        val equip = mutableListOf<ItemBin>()
        var activeGunSlot = 0
        var donatMoney = 0
        var combatExp = 0
        var survivalExp = 0
        var supportExp = 0
        var combatExpSpent = 0
        var survivalExpSpent = 0
        var supportExpSpent = 0
        val skills = mutableListOf<Int>()
        val quests = mutableListOf<Int>()
        val oneTimeQuestsDone = mutableListOf<Int>()
        var premiumUntilMs = 0L
        var repaBar = 0
        var killsZombie = 0
        var killsDog = 0
        var killsKaban = 0
        var killsPlayer = 0
        val achievements = mutableListOf<String>()
        var battlePassExp = 0
        var battlePassPremiumActive = false
        val battlePassFreeClaimed = mutableListOf<Int>()
        val battlePassPremiumClaimed = mutableListOf<Int>()
        // Gear exchange indexes done, by GearExchangeCatalog category id; when the perks were last reset.
        val gearDone = mutableMapOf<String, MutableSet<Int>>()
        var perksResetAtMs = 0L
        var respawnAtMs = 0L
        var waitHelpUntilMs = 0L
        var blessingRoundPicked = 0
        var ammoRewards = 1
        var god = false
        var infiniteStamina = false
        var scanCooldownUntilMs = 0L
        var egerInspectMask = 0
        var bolotnikHerbNeed = 0
        var clan: String? = null
        var synthesisSuccessTotal = 0
        var mainSynthesisSuccessTotal = 0
        var bonfireCookSuccessTotal = 0
        val stashes = HashMap<Int, MutableList<ItemBin>>()
        var barStashUpgradeRes = 0
        var barStashUpgradeDonat = 0
    }

    class Account(val login: String, val password: String, val hero: Hero) {
        @Volatile var session: Session? = null
        val mailbox = mutableListOf<com.belvofen.pzoprotocol.postal.GetMailboxResponseBin.EntryBin>()
    }

    class ChatRecord(val sentAtMs: Long, val name: String, val text: String)

    val accounts = HashMap<String, Account>()
    val sessions = CopyOnWriteArrayList<Session>()
    private val chatHistory = ArrayDeque<ChatRecord>()
    val nextObjectId = AtomicInteger(1000)
    private val nextItemId = AtomicInteger(1)
    val nextNonce = AtomicInteger(1)
    private val startedAtMs = System.currentTimeMillis()
    @Volatile var rain = false

    /** Starting kit from the item files: a pistol as gun, a jacket and two healing items in the bag. */
    private val starterTemplates: List<JSONObject> by lazy { loadStarterTemplates() }

    /** A file or folder under the assets folder, or null. */
    fun asset(path: String): File? = itemsDir()?.parentFile?.resolve(path)?.takeIf { it.exists() }

    private fun itemsDir(): File? {
        val candidates = listOfNotNull(
            System.getProperty("pzo.assets")?.let { File(it, "items") },
            File("assets/items"),
            File("../assets/items"),
        )
        return candidates.firstOrNull { it.isDirectory }
    }

    private fun loadStarterTemplates(): List<JSONObject> {
        val dir = itemsDir()
        if (dir == null) {
            log("items folder not found: new heroes start with no items")
            return emptyList()
        }
        val all = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .mapNotNull { f -> runCatching { JSONObject(f.readText()) }.getOrNull() }
            .filter { it.has("itemId") && it.has("type") }
            .sortedBy { it.getString("itemId") }
        val pistol = all.firstOrNull { it.getString("type") == "weapon" && it.optString("gunType") == "pistol" }
            ?: all.firstOrNull { it.getString("type") == "weapon" }
        val armors = all.filter { it.getString("type") == "armor" }
        val armor = armors.firstOrNull { "jacket" in it.getString("itemId") } ?: armors.firstOrNull()
        val usable = all.filter { it.getString("type") == "item" && it.optBoolean("usable") }
        val healing = usable.filter { t -> listOf("bint", "medicine").any { it in t.getString("itemId") } }
        val plain = healing.ifEmpty { usable }.take(2)
        val gun = pistol?.let { templateOf(it.getString("itemId")) as? Template.Weapon }
        val ammo = gun?.let { g -> all.firstOrNull { it.getString("itemId") == AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(g)) } }
        val second = all.firstOrNull { it.getString("type") == "weapon" && it.optString("gunType") != gun?.gunType }
        val kit = listOfNotNull(pistol, armor) + plain + listOfNotNull(ammo, second)
        log("starter kit from ${dir.path}: ${kit.map { it.getString("itemId") }}")
        return kit
    }

    /** Every item file by its code, as the client's ItemsRepo reads them. */
    val templates: Map<String, JSONObject> by lazy {
        itemsDir()?.listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .mapNotNull { f -> runCatching { JSONObject(f.readText()) }.getOrNull() }
            .filter { it.has("itemId") && it.has("type") }
            .associateBy { it.getString("itemId") }
    }

    /** A new item of that code from its file, or null for a code no file names. */
    fun newItem(code: String, count: Int = 1): ItemBin? = templates[code]?.let { itemFrom(it, count) }

    fun itemFrom(t: JSONObject, count: Int = 1): ItemBin {
        // A container's dur is the uses it has left; an artifact's charge has not started (charged() gives the seconds left).
        val dur = when (val tpl = templateOf(t.getString("itemId"))) {
            is Template.Container -> tpl.maxUses
            is Template.Artifact -> -2
            else -> t.optInt("dur", 0)
        }
        return ItemBin(
            id = nextItemId.getAndIncrement(),
            type = t.getString("itemId"),
            count = count,
            // A new gun holds its file's "bullets" in the magazine, as Template.Weapon.createItem loads it.
            bullets = t.optInt("bullets", 0),
            dur = dur,
            durMax = dur,
            loadedAmmoType = "",
            weaponSkin = "",
        )
    }

    private fun newHero(name: String): Hero {
        val kit = starterTemplates
        val gunTemplate = kit.firstOrNull { it.getString("type") == "weapon" }
        val bag = kit.filter { it !== gunTemplate }.map { itemFrom(it, it.optInt("packsize", 1)) }.toMutableList()
        return Hero(
            id = nextObjectId.getAndIncrement(),
            name = name,
            items = bag,
            gun = gunTemplate?.let { itemFrom(it) },
            gunType = gunTemplate?.optString("gunType", "pistol") ?: "pistol",
            weaponDamage = gunTemplate?.optDouble("damage", 0.0)?.toFloat() ?: 0f,
            reloadSec = gunTemplate?.optDouble("perezaradka", 1.70)?.toFloat() ?: 1.70f,
            weaponRange = gunTemplate?.optInt("dalnostrel", 0) ?: 0,
            // The interval the client shows for its own gun.
            fireRateSec = gunTemplate?.let { LimitedWeaponEffects.effectiveFireRateSec(it.getString("itemId"), it.optDouble("skorostrel", 1.0).toFloat(), it.optString("gunType", "pistol")) } ?: 1f,
            accuracy = 1f,
        )
    }

    fun register(login: String, password: String): Account? = synchronized(this) {
        if (accounts.containsKey(login.lowercase())) return null
        val account = Account(login, password, newHero(login))
        accounts[login.lowercase()] = account
        account
    }

    fun find(login: String): Account? = synchronized(this) { accounts[login.lowercase()] }

    fun sessionOf(name: String): Session? =
        sessions.firstOrNull { it.account?.hero?.name.equals(name, ignoreCase = true) }

    fun sessionsOnMap(map: String): List<Session> =
        sessions.filter { it.inWorld && it.account?.hero?.map == map }

    fun addChat(name: String, text: String) = synchronized(chatHistory) { addChat(chatHistory, name, text) }

    /** Appends a line to a history (global, squad or faction), keeping the last 50. */
    fun addChat(history: ArrayDeque<ChatRecord>, name: String, text: String): ChatRecord {
        val record = ChatRecord(System.currentTimeMillis(), name, text)
        history.addLast(record)
        while (history.size > CHAT_HISTORY_MAX) history.removeFirst()
        return record
    }

    fun packedChatHistory(): String = synchronized(chatHistory) { pack(chatHistory) }

    /** Records as the client's GameState parser reads them: timestamp, sender, text. */
    fun pack(history: Collection<ChatRecord>): String =
        history.joinToString(CHAT_HISTORY_RECORD_SEP.toString()) {
            "${it.sentAtMs}$CHAT_HISTORY_FIELD_SEP${it.name}$CHAT_HISTORY_FIELD_SEP${it.text}"
        }

    fun gameTimeSec(): Int {
        val elapsed = (System.currentTimeMillis() - startedAtMs) / 1000L
        return ((START_TIME_SEC + elapsed * TIME_FLOW_SPEED) % 86_400L).toInt()
    }

    /** 0 by day, up to 0.6 in the deep of the night (18:00 to 06:00, darkest at midnight). */
    fun nightAlpha(): Float {
        val hours = gameTimeSec() / 3600f
        val fromMidnight = if (hours >= 12f) 24f - hours else hours
        if (fromMidnight >= 6f) return 0f
        return (0.6f * (6f - fromMidnight) / 6f).coerceIn(0f, 0.6f)
    }
}

fun log(text: String) = println("[stub] $text")
