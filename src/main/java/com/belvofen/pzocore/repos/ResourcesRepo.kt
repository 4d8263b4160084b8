/*
 * Loads each NPC definition into an in-memory map keyed by the id that the JSON file declares, so
 * callers must run init before reading npcData. Each NPC file gives a localized display name, a
 * skin file name and a dialogs file. The dialogs file is looked up in the NPC file's folder and
 * parsed into a JSONObject that is kept whole.
 */
package com.belvofen.pzocore.repos

import com.badlogic.gdx.Gdx
import com.belvofen.pzoresources.localization.LocaleJson
import com.belvofen.pzoresources.localization.LocalizedText
import org.json.JSONObject

object ResourcesRepo {

    /**
     * Holds the parsed pieces of one NPC file; skin is kept as the file name string from the JSON
     * and is not loaded here.
     */
    data class NpcData(
        val nameLoc: LocalizedText,
        val skin: String,
        val dialogs: org.json.JSONObject
    ) {
        /**
         * Recomputed on each access rather than cached, so it always reflects the current result
         * of resolve.
         */
        val name: String get() = nameLoc.resolve()
    }

    /**
     * Filled only by init; calling init again overwrites entries that have the same ids instead of
     * adding duplicates.
     */
    val npcData = HashMap<String, NpcData>()

    /**
     * Reads through Gdx.files.internal, so the libGDX backend must already be running. A missing
     * file, malformed JSON or absent key throws and stops the loop, which leaves the NPCs loaded
     * earlier in the map and skips the rest.
     */
    fun init() {
        listOf(
            "npc/nightmare/npc.json", "npc/pennant/npc.json", "npc/nail/npc.json",
            "npc/tikhiy/npc.json", "npc/tech/npc.json", "npc/hunter/npc.json",
            "npc/dad/npc.json", "npc/prokhor/npc.json", "npc/sklad/npc.json",
            "npc/barman/npc.json", "npc/kuzmich/npc.json", "npc/fakeguard/npc.json",
            "npc/guide/npc.json", "npc/tutorial_guide/npc.json", "npc/tutorial_scientist/npc.json",
            "npc/tutorial_barter/npc.json",
            "npc/pop/npc.json", "npc/madman/npc.json", "npc/gourmet/npc.json",
            "npc/boroda/npc.json", "npc/simonov/npc.json",
            "npc/pilyulkin/npc.json", "npc/zhivoderov/npc.json",
            "npc/fort_trader/npc.json",
            "npc/factory_trader/npc.json", "npc/factory_tech/npc.json", "npc/factory_observer/npc.json",
            "npc/eger/npc.json",
            "npc/bolotnik/npc.json",
            "npc/yusuf/npc.json",
            "npc/swamp_trader/npc.json",
            "npc/volk/npc.json",
            "npc/lovkach/npc.json",
            "npc/torgash/npc.json",
            "npc/dohodyaga/npc.json",
            "npc/lider_gruppy/npc.json",
            "npc/odinochka/npc.json",
            "npc/lebedev/npc.json",
            "npc/lis/npc.json",
            "npc/provodnik/npc.json",
            "npc/provodnik_svalka/npc.json",
            "npc/provodnik_lyubech/npc.json",
            "npc/provodnik_okrestnosti/npc.json",
            "npc/provodnik_tunnel/npc.json",
            "npc/predbar_guide/npc.json",
            "npc/predbar_door/npc.json",
            "npc/bar_exit/npc.json",
            "npc/arena_exit/npc.json",
            "npc/arena_loggia_exit/npc.json",
            "npc/arena_guide/npc.json",
            "npc/angar_door/npc.json",
            "npc/predbar_return/npc.json",
            "npc/angar_exit/npc.json",
            "npc/angar_bar/npc.json",
            "npc/tunnel_guard/npc.json",
            "npc/tunnel_scout/npc.json",
            "npc/tunnel_porter/npc.json",
            "npc/starter_technik/npc.json",
            "npc/pupkin/npc.json",
            "npc/leshy/npc.json",
            "npc/siplyi/npc.json",
            "npc/svalka_trader/npc.json",
            "npc/hunter_svalka/npc.json",
            "npc/petrovich/npc.json",
            "npc/rihter/npc.json",
            "npc/odinochka_2/npc.json",
            "npc/podval_guide/npc.json",
            "npc/halloween_trader/npc.json",
            "npc/bronnik_kordon/npc.json",
            "npc/bronnik_svalka/npc.json",
            "npc/bronnik_lyubech/npc.json",
            "npc/oruzheynik_kordon/npc.json",
            "npc/oruzheynik_svalka/npc.json",
            "npc/oruzheynik_lyubech/npc.json",
            "npc/oruzheynik_start/npc.json",
            "npc/bronnik_start/npc.json",
            "npc/torgash_okrestnosti/npc.json",
            "npc/kladovshik_okrestnosti/npc.json",
            "npc/pasha_koschey/npc.json",
            "npc/barakholshchik/npc.json"
        ).forEach { dataPath ->
            val f = Gdx.files.internal(dataPath)
            // Decoding is forced to UTF-8, so the text is read the same way whatever the
            // platform's default charset is.
            val root = org.json.JSONObject(f.readString("UTF-8"))
            val id = root.getString("id")
            val nameLoc = LocaleJson.readLocalized(root, "name")
            val skinFile = root.getString("skin")
            // The dialogs value is relative to the NPC file's folder: for example,
            // npc/hunter/npc.json with dialogs "dialogs.json" reads npc/hunter/dialogs.json.
            val dialogsFile = root.getString("dialogs")
            val base = f.parent().path()
            val dialogs = org.json.JSONObject(Gdx.files.internal("$base/$dialogsFile").readString("UTF-8"))
            // The key is the id inside the JSON, not the folder name, so a later file that reuses
            // an id replaces the earlier entry.
            npcData[id] = NpcData(nameLoc, skinFile, dialogs)
        }
    }
}
