/*
 * Builds an in-memory catalog of skills from a fixed list of JSON assets and loads one icon
 * texture for each loaded skill. `init` parses every file into `SkillData` stored in `skillsById`,
 * then fills `icons` under the same ids. Display text stays as `LocalizedText` and is resolved on
 * each read, so a language change shows up without reloading. `init` must run before `icons` is
 * read or `allByBranch` can return anything, and it needs a running libGDX application, since it
 * uses `Gdx.files` and creates textures.
 */
package com.belvofen.pzocore.repos

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language
import com.belvofen.pzoresources.localization.LocaleJson
import com.belvofen.pzoresources.localization.LocalizedText
import org.json.JSONObject

object SkillsRepo {
    /**
     * `id` is the number stored in each skill file's "branch" field, and the title is chosen anew
     * on every call.
     */
    enum class Branch(val id: Int, private val titleRu: String, private val titleEn: String) {
        COMBAT(0, "Бой", "Combat"),
        SURVIVAL(1, "Выживание", "Survival"),
        SUPPORT(2, "Поддержка", "Support");

        /**
         * The `when` has no `else`, so it compiles only while `Language` has exactly these values,
         * and a new language needs a branch here.
         */
        fun title(): String = when (GameLocale.language) {
            Language.EN -> titleEn
            Language.RU -> titleRu
        }

        companion object {
            /**
             * An unknown id falls back to `COMBAT` instead of throwing, so `byId(7)` returns
             * `COMBAT` and a mistyped branch in a file quietly lands that skill in combat.
             */
            fun byId(id: Int): Branch = values().firstOrNull { it.id == id } ?: COMBAT
        }
    }
    data class SkillData(
        val id: Int,
        val branch: Branch,
        val nameLoc: LocalizedText,
        val descriptionLoc: LocalizedText,
        val groupLoc: LocalizedText,
        val price: Int,
        val icon: String,
        val minLevel: Int
    ) {
        /**
         * These getters call `resolve()` on every access, and `group` is also the first sort key
         * in `allByBranch`, so sort order can follow the current language.
         */
        val name: String get() = nameLoc.resolve()
        val description: String get() = descriptionLoc.resolve()
        val group: String get() = groupLoc.resolve()
    }

    /**
     * Reading this before `init` throws `UninitializedPropertyAccessException`, and its keys are
     * taken only from `skillsById`.
     */
    lateinit var icons: HashMap<Int, Texture>
    val skillsById = HashMap<Int, SkillData>()

    fun init() {
        val skillFiles = listOf(
            "skills/hunter.json",
            "skills/hodok.json",
            "skills/remontnik_1.json",
            "skills/est_zaryad.json",
            "skills/skorost_perezaradki_1.json",
            "skills/skorost_perezaradki_2.json",
            "skills/skorost_perezaradki_3.json",
            "skills/zhivoder.json",
            "skills/tochnost_1.json",
            "skills/sprinter.json",
            "skills/tolstokozh.json",
            "skills/tyazheloves_1.json",
            "skills/tyazheloves_2.json",
            "skills/zdorovyak.json",
            "skills/ischeyka.json",
            "skills/zhadina.json",
            "skills/remontnik_2.json",
            "skills/tochnost_2.json",
            "skills/akkuratnost_oruzhiya.json",
            "skills/tochnost_3.json",
            "skills/shans_krita_1.json",
            "skills/shans_krita_2.json",
            "skills/sila_krita_1.json",
            "skills/sila_krita_2.json",
            "skills/prodazha_resursov.json",
            "skills/skidka_pokupki.json",
            "skills/dvoynoy_loot.json",
            "skills/poyas_artifactov_1.json",
            "skills/ekonomiya_batarei_mza.json",
            "skills/dalnost_vidimosti.json",
            "skills/dalnost_oruzhiya_1.json",
            "skills/dalnost_oruzhiya_2.json",
            "skills/dalnost_oruzhiya_3.json",
            "skills/regen_eda_koster.json",
            "skills/passivnyy_regen.json",
            "skills/poyas_artifactov_2.json",
            "skills/master_sinteza.json",
            "skills/shans_krita_3.json",
            "skills/shans_krita_4.json",
            "skills/sila_krita_3.json",
            "skills/sila_krita_4.json",
            "skills/mutant_dmg_2.json",
            "skills/mutant_dmg_3.json",
            "skills/mutant_dmg_4.json",
            "skills/speed_3.json",
            "skills/speed_4.json",
            "skills/def_mutant.json",
            "skills/def_bandit.json",
            "skills/stamina_vol_1.json",
            "skills/stamina_vol_2.json",
            "skills/stamina_reg_1.json",
            "skills/stamina_reg_2.json",
            "skills/shans_krita_5.json",
            "skills/sila_krita_5.json",
            "skills/tochnost_4.json",
            "skills/tochnost_5.json",
            "skills/dalnost_oruzhiya_4.json",
            "skills/dalnost_oruzhiya_5.json",
            "skills/skorost_perezaradki_4.json",
            "skills/skorost_perezaradki_5.json",
            "skills/oruzhie_berreg_1.json",
            "skills/oruzhie_berreg_2.json",
            "skills/oruzhie_berreg_3.json",
            "skills/oruzhie_berreg_4.json",
            "skills/speed_5.json",
            "skills/stamina_vol_3.json",
            "skills/zashchita_integral_1.json",
            "skills/zashchita_integral_2.json",
            "skills/zdorovyak_2.json",
            "skills/zdorovyak_3.json",
            "skills/support_nosit_1.json",
            "skills/support_nosit_2.json",
            "skills/dvoynoy_loot_usilenie.json",
            "skills/torgovaya_vygoda.json",
            "skills/master_torga.json",
            "skills/uchenyy_combat.json",
            "skills/uchenyy_survival.json",
            "skills/uchenyy_support.json",
            "skills/travnik.json",
            "skills/krovozhadnost.json",
            "skills/kalenyy_stvol.json",
            "skills/goryachiy_chai.json",
            "skills/optovik.json",
            "skills/alkhimik.json",
            "skills/sledopyt.json",
            "skills/dop_ruki_1.json",
            "skills/dop_ruki_2.json"
        )

        // A missing "id", "branch", "price" or "icon" makes `getInt`/`getString` throw
        // `JSONException`, which stops `init` with the earlier files already stored. "minLevel" is
        // optional and defaults to 1.
        for (path in skillFiles) {
            val json = JSONObject(Gdx.files.internal(path).readString("UTF-8"))
            val data = SkillData(
                json.getInt("id"),
                Branch.byId(json.getInt("branch")),
                LocaleJson.readLocalized(json, "name"),
                LocaleJson.readLocalized(json, "description"),
                LocaleJson.readLocalized(json, "group"),
                json.getInt("price"),
                json.getString("icon"),
                json.optInt("minLevel", 1)
            )
            // When two files share an id, the later file in the list overwrites the earlier entry.
            skillsById[data.id] = data
        }

        // Icons are loaded only after all files are parsed, so each id left in the map gets
        // exactly one texture. Skills that name the same icon file still get separate textures,
        // loaded from `skillsicons/`.
        icons = HashMap()
        for (data in skillsById.values) {
            icons[data.id] = Texture(Gdx.files.internal("skillsicons/${data.icon}"))
        }
    }

    /**
     * Returns a new sorted list on each call, ordered by resolved group text, then `minLevel`,
     * then id. For example, two skills in one group with `minLevel` 3 and 1 come out with the
     * level-1 skill first, and ties fall back to ascending id. The list is empty before `init`.
     */
    fun allByBranch(branch: Branch): List<SkillData> {
        return skillsById.values
            .filter { it.branch == branch }
            .sortedWith(compareBy<SkillData> { it.group }.thenBy { it.minLevel }.thenBy { it.id })
    }
}
