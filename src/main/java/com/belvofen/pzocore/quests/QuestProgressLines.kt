/*
 * Builds the checklist lines a quest view shows for a hero. buildQuestProgressLines maps a quest
 * id to a list of (text, done) pairs, read from inventory counts, money, kill counters minus a
 * stored starting count, or one-time-quest and flag fields. Count lines go through pLine, which
 * formats "label: have/need" with have capped at need and marks the line done once have reaches
 * need; pLineLoc and loc choose English text only when the game language is EN. The bar bounty
 * quest reads its title, description and kill targets from a JSON string kept on the hero, and a
 * parse failure there yields an empty result instead of an exception. No state is kept between
 * calls, so every call reflects the hero as it is at that moment.
 */
package com.belvofen.pzocore.quests

import com.badlogic.gdx.utils.JsonReader
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language
import com.belvofen.pzoresources.quests.BarStashPrices
import com.belvofen.pzoresources.quests.LyubechStashPrices

object QuestProgressLines {
    /**
     * Quest id whose lines are read from hero.barBountyJson by buildBarBountyProgress instead of
     * being fixed in the when below.
     */
    private const val BAR_BOUNTY_ID = 500

    /**
     * Returns the "title" field of the bar bounty JSON. A blank string, a missing field or text
     * that fails to parse all give an empty string. The JSON is parsed again on each call, with
     * nothing cached.
     */
    fun barBountyTitle(hero: Hero): String {
        val raw = hero.barBountyJson
        if (raw.isBlank()) return ""
        return try {
            JsonReader().parse(raw).getString("title", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Works like barBountyTitle but reads the "desc" field, with the same empty-string result for
     * blank, missing or unparseable input.
     */
    fun barBountyDescription(hero: Hero): String {
        val raw = hero.barBountyJson
        if (raw.isBlank()) return ""
        return try {
            JsonReader().parse(raw).getString("desc", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns the progress lines for a quest id, each Pair holding the display text and whether
     * that requirement is met. The ranges 840..846, 820..824 and 866..870 share no id with the
     * single-id branches, so their order does not change the result. An id with no branch gets an
     * empty list.
     */
    fun buildQuestProgressLines(id: Int, hero: Hero): List<Pair<String, Boolean>> {
        return when {
            id == 2 -> listOf(pLine("Бинокль у вас", invCount(hero, "item_binoculars"), 1))
            id == 1 -> listOf(pLine("Клыки кабана", invCount(hero, "item_fangs"), 10))
            id == 3 -> listOf(pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 10))
            id == 9 -> listOf(pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 20))
            id == 7 -> listOf(pLine("Клыки кабана", invCount(hero, "item_fangs"), 10))
            id == 8 -> listOf(pLine("Собрано клыков Борова", invCount(hero, "item_fangs_max"), 1))
            id == 6 -> listOf(pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 10))
            // Each requirement is judged on its own, so the hands line can show as done while the
            // money line is still short. Money is compared directly: 1500 against 1000 shows
            // 1000/1000 and counts as done.
            id == 12 -> listOf(
                pLine("Руки зомби", invCountMutantFamily(hero, "item_zombie_hand"), 15),
                pLine("Деньги", hero.money, 1000),
            )
            id == 31 -> listOf(
                pLine("Руки зомби", invCountMutantFamily(hero, "item_zombie_hand"), 20),
                pLine("Деньги", hero.money, 2000),
            )
            id == 14 -> listOf(
                pLine("Транзисторы", invCount(hero, "item_transistor"), 3),
                pLine("Резисторы", invCount(hero, "item_resistor"), 3),
                pLine("Конденсаторы", invCount(hero, "item_capacitor"), 2),
            )
            id == 15 -> listOf(pLine("Руки зомби", invCountMutantFamily(hero, "item_zombie_hand"), 45))
            id == 16 -> listOf(
                pLine("Топливо", invCount(hero, "item_fuel"), 2),
                pLine("Кабели", invCount(hero, "item_cabel"), 2),
                pLine("Клеммы", invCount(hero, "item_klemma"), 2),
            )
            id == 857 -> listOf(pLineLoc("Газеты", "Newspapers", invCount(hero, "item_newspaper"), 5))
            id == 577 -> listOf(pLine("Щупальца кровососа", invCount(hero, "item_krovosos_tentacles"), 5))
            id == 578 -> listOf(pLine("Рубин Т3", invCount(hero, "art_rubin_t3"), 1))
            id == 18 -> listOf(pLine("Головы собак", invCount(hero, "item_dog_wear"), 35))
            id == 32 -> listOf(
                pLine("Платы", invCount(hero, "item_electronic_board"), 2),
                pLine("Чипы", invCount(hero, "item_chip"), 2),
                pLine("Дисплеи", invCount(hero, "item_display"), 2),
            )
            id == 33 -> listOf(
                pLine("Эмиссионные ядра", invCount(hero, "item_emission_core"), 2),
                pLine("Изолента", invCount(hero, "item_izolenta"), 3),
                pLine("Провода", invCount(hero, "item_wire"), 3),
            )
            id == 34 -> listOf(pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 10))
            id == 35 -> listOf(pLine("Головы собак", invCount(hero, "item_dog_wear"), 10))
            id == 36 -> listOf(pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 12))
            id == 37 -> listOf(pLine("Головы собак", invCount(hero, "item_dog_wear"), 15))
            id == 38 -> listOf(
                pLine("Головы собак", invCount(hero, "item_dog_wear"), 60),
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 25),
                pLine("Специи", invCount(hero, "item_spec"), 2),
            )
            id == 39 -> listOf(
                pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 45),
                pLine("Клык Борова", invCount(hero, "item_fangs_max"), 1),
                pLine("Специи", invCount(hero, "item_spec"), 3),
            )
            id == 40 -> listOf(
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 20),
                pLine("Клыки кабана", invCount(hero, "item_fangs"), 35),
                pLine("Специи", invCount(hero, "item_spec"), 4),
            )
            id == 41 -> listOf(
                pLine("Клыки кабана", invCount(hero, "item_fangs"), 15),
                pLine("Мох", invCount(hero, "item_moh"), 10),
                pLine("Специи", invCount(hero, "item_spec"), 5),
            )
            id == 42 -> listOf(
                pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 20),
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 10),
                pLine("Вазелин", invCount(hero, "item_vazelin"), 12),
                pLine("Специи", invCount(hero, "item_spec"), 6),
            )
            id == 43 -> listOf(
                pLine("Мох", invCount(hero, "item_moh"), 25),
                pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 60),
                pLine("Специи", invCount(hero, "item_spec"), 10),
            )
            id == 44 -> listOf(pLine("Патроны 9x19", invCount(hero, "item_ammo_9x19"), 600))
            // Kill lines subtract the kill counter stored when the quest began and clamp at zero,
            // so a start value above the current counter shows 0, not a negative. Example:
            // killsKaban 27 with popKabanKillsStart 20 gives "7/15", not done.
            id == 201 -> listOf(
                pLine("Убито кабанов", (hero.killsKaban - hero.popKabanKillsStart).coerceAtLeast(0), 15),
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 5),
            )
            id == 202 -> listOf(pLine("Убито собак", (hero.killsDog - hero.popDogKillsStart).coerceAtLeast(0), 23))
            id == 203 -> listOf(pLine("Нитки", invCount(hero, "item_thread"), 50))
            id == 204 -> listOf(
                pLine("Нитки", invCount(hero, "item_thread"), 10),
                pLine("Ткань", invCount(hero, "item_textile"), 35),
            )
            id == 4 -> listOf(
                pLine("Иной Т3", invCount(hero, "art_inoi_t3"), 1),
                pLine("Поток", invCount(hero, "art_potok_t1_2"), 1),
                pLine("Щит", invCount(hero, "art_shield_t1_2"), 1),
            )
            id == 19 -> listOf(pLine("Иной Т3", invCount(hero, "art_inoi_t3"), 2))
            id == 20 -> listOf(pLine("Поток Т3", invCount(hero, "art_potok_t3"), 3))
            id == 21 -> listOf(pLine("Мгла", invCount(hero, "art_mgla"), 1))
            id == 22 -> listOf(pLine("Рубин Т3", invCount(hero, "art_rubin_t3"), 4))
            id == 45 -> listOf(pLine("Рубин Т3 для Симонова", invCount(hero, "art_rubin_t3"), 1))
            // Dialogue steps carry a constant false flag, so this line never shows as done through
            // this method.
            id == 46 -> listOf(Pair("Поговорите с Вымпелом и завершите диалог.", false))
            id == 47 -> listOf(Pair("Поговорите с Гурманом и завершите диалог.", false))
            id == 50 -> listOf(Pair("Поговорите с барменом и пройдите ветку согласия.", false))
            id == 48 -> listOf(
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 45),
                pLine("Головы собак", invCount(hero, "item_dog_wear"), 30),
                pLine("Мотки меди (нитки)", invCount(hero, "item_thread"), 10),
            )
            id == 49 -> listOf(
                pLine("Длинные трубки", invCount(hero, "item_truba"), 20),
                pLine("Короткие трубки", invCount(hero, "item_truba_1"), 20),
                pLine("Мох", invCount(hero, "item_moh"), 30),
                pLine("Рубли", hero.money, 85000),
            )
            id == 23 -> listOf(pLine("Клыки Борова", invCount(hero, "item_fangs_max"), 1))
            id == 24 -> listOf(
                pLine("Мох", invCount(hero, "item_moh"), 5),
                pLine("Вазелин", invCount(hero, "item_vazelin"), 3),
            )
            id == 25 -> listOf(
                pLine("Фляги", invCount(hero, "item_flask"), 4),
                pLine("Консервы", invCount(hero, "item_conserve"), 5),
            )
            id == 26 -> listOf(
                pLine("Конденсаторы", invCount(hero, "item_capacitor"), 2),
                pLine("Чипы", invCount(hero, "item_chip"), 2),
                pLine("Провода", invCount(hero, "item_wire"), 3),
            )
            id == 27 -> listOf(
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 5),
                pLine("Головы собак", invCount(hero, "item_dog_wear"), 2),
            )
            id == 28 -> listOf(
                pLine("Головы собак", invCount(hero, "item_dog_wear"), 8),
                pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 5),
            )
            id == 29 -> listOf(
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 6),
                pLine("Руки зомби", invCount(hero, "item_zombie_hand"), 4),
            )
            id == 30 -> listOf(
                pLine("Вазелин", invCount(hero, "item_vazelin"), 5),
                pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 10),
                pLine("Трубы", invCount(hero, "item_truba"), 5),
            )
            // Tutorial kills are counted from their own baselines, separate from the pop and bar
            // bounty baselines, so kills made before the tutorial step do not count toward its
            // target of 2.
            id == 100 -> listOf(
                pLineLoc("Убито собак", "Dogs killed", (hero.killsDog - hero.tutorialDogKillsStart).coerceAtLeast(0), 2),
                pLineLoc("Убито кабанов", "Boars killed", (hero.killsKaban - hero.tutorialKabanKillsStart).coerceAtLeast(0), 2),
            )
            id == 101 -> listOf(pLineLoc("Учебные трубки", "Training pipes", invCount(hero, "item_truba_tutorial"), 2))
            id == BAR_BOUNTY_ID -> buildBarBountyProgress(hero)
            // Step flags come from oneTimeQuestsDone ids 505, 506 and 502. The last step needs at
            // least one item_doc while quest 501 is still in hero.quests, so it reads as not done
            // once 501 leaves that list, even if the document is still held.
            id == 501 -> listOf(
                Pair("Поговорить с барменом про отца деда Кузьмича.", hero.oneTimeQuestsDone.contains(505)),
                Pair("Поговорить с Вымпелом про военные бумаги.", hero.oneTimeQuestsDone.contains(506)),
                Pair("Принести Вымпелу банку кофе из бара.", hero.oneTimeQuestsDone.contains(502)),
                Pair("Отнести документы Кузьмичу в деревню.", invCount(hero, "item_doc") >= 1 && hero.quests.contains(501)),
            )
            id == 505 -> listOf(Pair("Спросить у бармена про архив и отца деда Кузьмича.", hero.oneTimeQuestsDone.contains(505)))
            id == 506 -> listOf(Pair("Поговорить с Вымпелом про бумаги к Дню Победы.", hero.oneTimeQuestsDone.contains(506)))
            id == 502 -> listOf(pLine("Банка кофе", invCount(hero, "item_coffe"), 1))
            id == 503 -> listOf(pLine("Монеты по 3 копейки", invCount(hero, "item_3kop"), 5))
            id == 504 -> listOf(Pair("У мемориала заново зажечь вечный огонь.", hero.oneTimeQuestsDone.contains(504)))
            id == 507 -> listOf(pLine("Дрова", invCount(hero, "item_sticks"), 45))
            id == 508 -> listOf(pLine("Ноги кабана", invCount(hero, "item_kaban_legg"), 20))
            id == 509 -> listOf(
                pLine("Аир", invCount(hero, "item_air_bolotnyy"), 150),
                pLine("Головы собак", invCount(hero, "item_dog_wear"), 50),
            )
            // Done either when quest 511 is active or when 510 is recorded as done. The step
            // therefore shows as reached as soon as the next quest has started.
            id == 510 -> listOf(Pair("Дойти до лагеря группы егерей.", hero.quests.contains(511) || hero.oneTimeQuestsDone.contains(510)))
            id == 511 -> buildEgerInspectProgress(hero)
            id == 512 -> listOf(Pair("Рассказать егерю о группе.", hero.oneTimeQuestsDone.contains(512)))
            // The herb target is the hero's stored need, raised to at least 10. A stored 0 gives
            // "x/10", and a stored 25 gives "x/25".
            id == 513 -> listOf(pLine("Аир", invCount(hero, "item_air_bolotnyy"), hero.bolotnikHerbNeed.coerceAtLeast(10)))
            id == 514 -> listOf(pLine("Брусника", invCount(hero, "item_brusnika"), hero.bolotnikHerbNeed.coerceAtLeast(10)))
            id == 515 -> listOf(pLine("Кокушник", invCount(hero, "item_kokushnik"), hero.bolotnikHerbNeed.coerceAtLeast(10)))
            // The key step also reads done once the kill flag is set, so it stays checked even if
            // the key is no longer held. The last two steps both follow yusufMontanaKillDone
            // alone.
            id == 516 -> listOf(
                Pair("Найти ключ от подвала.", hero.yusufMontanaKeyDone || invCount(hero, "item_podval_key") >= 1 || hero.yusufMontanaKillDone),
                Pair("Убить Даню Монтану в подвале.", hero.yusufMontanaKillDone),
                Pair("Вернуться к Юсуфу.", hero.yusufMontanaKillDone),
            )
            // Both steps follow the same check, holding at least one item_doc, so they become done
            // together.
            id == 517 -> listOf(
                Pair(loc("Дойти до АТП и обыскать труп Шустрого.", "Reach the depot and search Shustriy's body."), invCount(hero, "item_doc") >= 1),
                Pair(loc("Вернуть документы Волку.", "Bring the documents back to Volk."), invCount(hero, "item_doc") >= 1),
            )
            id == 518 -> listOf(
                pLineLoc("Клыки кабана", "Boar fangs", invCount(hero, "item_fangs"), 5),
                pLineLoc("Кости", "Bones", invCount(hero, "item_bones"), 2),
            )
            id == 519 -> listOf(
                pLineLoc("Ноги кабана", "Boar legs", invCount(hero, "item_kaban_legg"), 10),
                pLineLoc("Кости", "Bones", invCount(hero, "item_bones"), 2),
            )
            id == 520 -> listOf(
                pLineLoc("Руки зомби", "Zombie hands", invCount(hero, "item_zombie_hand"), 15),
                pLineLoc("Кости", "Bones", invCount(hero, "item_bones"), 3),
            )
            id == 521 -> listOf(pLineLoc("Рубин Т1", "Ruby T1", invCount(hero, "art_rubin_t1_2"), 1))
            id == 522 -> listOf(pLineLoc("Заряд Т1", "Charge T1", invCount(hero, "art_zaryad_t1_2"), 1))
            id == 523 -> listOf(pLineLoc("Поток Т2", "Flow T2", invCount(hero, "art_potok_t2_1"), 1))
            id == 524 -> listOf(pLineLoc("Аптечки", "Medkits", invCount(hero, "item_medicine_chest"), 3))
            id == 525 -> listOf(pLineLoc("Убито бандитов", "Bandits killed", (hero.killsBandit - hero.atpRaidBanditKillsStart).coerceAtLeast(0), 10))
            id == 526 -> listOf(pLineLoc("Рубли для прохода", "Rubles for passage", hero.money, 1500))
            id == 527 -> listOf(pLineLoc("Руки зомби", "Zombie hands", invCount(hero, "item_zombie_hand"), 15))
            id == 528 -> listOf(pLineLoc("Консервы", "Canned food", invCount(hero, "item_conserve"), 10))
            id == 529 -> listOf(Pair(loc("Поговорите с Волком в деревне.", "Talk to Wolf in the village."), false))
            id == 530 -> listOf(
                pLineLoc("Консервы", "Canned food", invCount(hero, "item_conserve"), 10),
                pLineLoc("Мох", "Moss", invCount(hero, "item_moh"), 5),
                pLineLoc("Клыки кабана", "Boar fangs", invCount(hero, "item_fangs"), 5),
            )
            id == 531 -> listOf(Pair(loc("Подтвердите переход на Свалку у проводника.", "Confirm your trip to the scrapyard with the trail guide."), false))
            id == 532 -> listOf(
                pLineLoc("Резина", "Rubber sheet", invCount(hero, "item_rezina"), 1),
                pLineLoc("Металл", "Metal sheet", invCount(hero, "item_metall"), 1),
            )
            // Done if the mask is anywhere in items or equip, or is the current helmet. The safe
            // calls make a missing helmet or template compare as null, which does not match.
            id == 533 -> listOf(Pair(
                loc("Первый шлем получен", "First helmet obtained"),
                invCount(hero, "armor_heml_mask") > 0 ||
                    hero.inventory.helmet?.template?.typeItem == "armor_heml_mask",
            ))
            // The seven old-part types are summed into one count against a single target of 30.
            // Example: 12 of one type plus 20 of another gives 32 and shows "30/30", done. Every
            // id from 840 to 846 shows the same line.
            id in 840..846 -> listOf(
                pLineLoc(
                    "Старые детали",
                    "Old parts",
                    listOf(
                        "item_detail_p1",
                        "item_detail_p4",
                        "item_detail_a1",
                        "item_detail_a2",
                        "item_detail_a3",
                        "item_detail_107",
                        "item_detail_vss",
                    ).sumOf { invCount(hero, it) },
                    30,
                ),
            )
            id == 534 -> listOf(pLineLoc("Поток T1", "Flow T1", invCount(hero, "art_potok_t1_2"), 4))
            id == 535 -> listOf(pLineLoc("Заряд T2", "Charge T2", invCount(hero, "art_zaryad_t2_1"), 3))
            id == 536 -> listOf(pLineLoc("Клыки кабана", "Boar fangs", invCount(hero, "item_fangs"), 5))
            id == 542 -> listOf(pLineLoc("Клыки кабана", "Boar fangs", invCount(hero, "item_fangs"), 20))
            // Whichever dish the hero has more of is capped at 1, so either dish completes the
            // line. Example: no grilled meat and 3 stews gives 1/1, done.
            id == 537 -> listOf(pLineLoc(
                "Жаркое или рагу",
                "Grilled meat or stew",
                minOf(maxOf(invCount(hero, "item_zharkoe"), invCount(hero, "item_ragu")), 1),
                1,
            ))
            id == 538 -> listOf(pLineLoc(
                "Чертовка с костра",
                "Campfire Chertovka",
                minOf(invCount(hero, "item_nastoika_chertovka"), 1),
                1,
            ))
            // Need is 1 when a stew is held, otherwise 2 grilled meats. Examples: 1 grilled meat
            // and no stew gives have 1, need 2, "1/2", not done. 3 grilled meat and 1 stew gives
            // have 2, need 1, shown "1/1", done.
            id == 539 -> listOf(pLineLoc(
                "Жаркое (2) или рагу (1)",
                "Grilled meat (2) or stew (1)",
                when {
                    invCount(hero, "item_zharkoe") >= 2 -> 2
                    invCount(hero, "item_ragu") >= 1 || invCount(hero, "item_zharkoe") >= 1 -> 1
                    else -> 0
                },
                if (invCount(hero, "item_ragu") >= 1) 1 else 2,
            ))
            id == 576 -> listOf(Pair(
                loc(
                    "Обрез Тихого: Окрестности, Любеч, 8 квадрат — севернее Бронника, за ангаром.",
                    "Tikhiy's sawed-off: Outskirts, Lyubech, square 8 — north of the Armorer, behind the hangar.",
                ),
                invCount(hero, "item_obrez_tikhiy") >= 1,
            ))
            id == 550 -> listOf(Pair(
                loc("Поговорить с Симоновым в 16 квадрате Свалки.", "Talk to Simonov in square 16 of the Dump."),
                false,
            ))
            id == 551 -> listOf(pLineLoc("Глаза кабана", "Boar eyes", invCount(hero, "item_kaban_eye"), 15))
            id == 552 -> listOf(pLineLoc("Ноги кабана", "Boar legs", invCount(hero, "item_kaban_legg"), 15))
            id == 553 -> listOf(pLineLoc("Головы собак", "Dog heads", invCount(hero, "item_dog_wear"), 20))
            id == 554 -> listOf(pLineLoc("Когти кабана", "Boar claws", invCount(hero, "item_kaban_claw"), 10))
            id == 555 -> listOf(pLineLoc("Глаза зомби", "Zombie eyes", invCount(hero, "item_zombie_eye"), 10))
            id == 556 -> listOf(pLineLoc("Медные провода", "Copper wires", invCount(hero, "item_wire"), 15))
            id == 557 -> listOf(pLineLoc("Гайки", "Nuts", invCount(hero, "item_gaika"), 20))
            id == 558 -> listOf(pLineLoc("Свинец", "Lead", invCount(hero, "item_svinets"), 10))
            id == 559 -> listOf(Pair(
                loc("Ключ куплен у Сиплого.", "Key bought from Siplyi."),
                invCount(hero, "item_podval_key") >= 1,
            ))
            id == 560 -> listOf(pLineLoc("Металл", "Metal", invCount(hero, "item_metall"), 15))
            id == 561 -> listOf(pLineLoc("Металл", "Metal", invCount(hero, "item_metall"), 35))
            id == 562 -> listOf(pLineLoc("Металл", "Metal", invCount(hero, "item_metall"), 60))
            id == 825 -> listOf(
                pLineLoc("Бинты", "Bandages", invCount(hero, "item_bint"), 30),
                pLineLoc("Армейские аптечки", "Army medkits", invCount(hero, "item_medicine_chest_2"), 5),
                pLineLoc("Улучшенные аптечки", "Improved medkits", invCount(hero, "item_medicine_chest_3"), 3),
                pLineLoc("Рубли", "Rubles", hero.money, 300_000),
            )
            // Targets come from the Lyubech price table, one index per id: 817 uses VODKA[0]
            // through 819 using VODKA[2].
            id == 817 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), LyubechStashPrices.VODKA[0]))
            id == 818 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), LyubechStashPrices.VODKA[1]))
            id == 819 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), LyubechStashPrices.VODKA[2]))
            // The offset turns the id into an index from 0 to 4, e.g. 822 reads ANOMALITES[2].
            // Progress compares hero.donatMoney against it, not an inventory count.
            id in 820..824 -> listOf(pLineLoc(
                "Аномалиты",
                "Anomalites",
                hero.donatMoney,
                LyubechStashPrices.ANOMALITES[id - 820],
            ))
            id == 863 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), BarStashPrices.VODKA[0]))
            id == 864 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), BarStashPrices.VODKA[1]))
            id == 865 -> listOf(pLineLoc("Водка", "Vodka", invCount(hero, "item_vodka"), BarStashPrices.VODKA[2]))
            // Same scheme as 820..824 but against the bar price table: 866 reads ANOMALITES[0] and
            // 870 reads ANOMALITES[4]. The bar vodka ids 863..865 sit just below this range and
            // use VODKA[0..2].
            id in 866..870 -> listOf(pLineLoc(
                "Аномалиты",
                "Anomalites",
                hero.donatMoney,
                BarStashPrices.ANOMALITES[id - 866],
            ))
            id == 563 -> listOf(pLineLoc("Кости мутантов", "Mutant bones", invCount(hero, "item_bones"), 5))
            id == 564 -> listOf(Pair(
                loc("Дойти до сарая на элеваторе.", "Reach the shed at the elevator."),
                false,
            ))
            id == 566 -> listOf(pLineLoc(
                "Убито кабанов волны",
                "Wave boars killed",
                (hero.killsKaban - hero.mutantWaveKabanKillsStart).coerceAtLeast(0),
                10,
            ))
            id == 573 -> listOf(
                pLineLoc("Щупальца кровососа", "Bloodsucker tentacles", invCount(hero, "item_krovosos_tentacles"), 10),
                pLineLoc("Верёвки", "Ropes", invCount(hero, "item_rope"), 8),
                pLineLoc("Иглы", "Needles", invCount(hero, "item_needle"), 8),
                pLineLoc("Арамид", "Aramid", invCount(hero, "item_aramid"), 5),
            )
            id == 575 -> listOf(pLineLoc(
                "Убито кровососов",
                "Bloodsuckers killed",
                (hero.killsKrovosos - hero.egerKrovososKillsStart).coerceAtLeast(0),
                5,
            ))
            else -> emptyList()
        }
    }

    /**
     * Three fixed lines, one per corpse. Each asks RangerQuestsClient.isCorpseInspected whether
     * index 0, 1 or 2 is set in the hero's inspect mask.
     */
    private fun buildEgerInspectProgress(hero: Hero): List<Pair<String, Boolean>> {
        val mask = hero.egerInspectMask
        return listOf(
            Pair("Осмотреть первое тело.", RangerQuestsClient.isCorpseInspected(mask, 0)),
            Pair("Осмотреть второе тело.", RangerQuestsClient.isCorpseInspected(mask, 1)),
            Pair("Осмотреть третье тело.", RangerQuestsClient.isCorpseInspected(mask, 2)),
        )
    }

    /**
     * Builds one kill line per element of the JSON "lines" array. Each line's progress is the
     * hero's current counter for that kind minus the "start" value stored in the element. Example:
     * {"lines":[{"kind":"dog","need":5,"start":12}]} with killsDog 15 gives 3, shown as "3/5", not
     * done.
     */
    private fun buildBarBountyProgress(hero: Hero): List<Pair<String, Boolean>> {
        val raw = hero.barBountyJson
        if (raw.isBlank()) return emptyList()
        return try {
            val root = JsonReader().parse(raw)
            // A missing "lines" key and a non-array value both give an empty list, the same result
            // as a blank string.
            val lines = root.get("lines") ?: return emptyList()
            if (!lines.isArray) return emptyList()
            val out = ArrayList<Pair<String, Boolean>>()
            // libGDX JsonValue children form a linked list: child is the first element, next is
            // the following one, and null ends the loop.
            var line = lines.child
            while (line != null) {
                val kind = line.getString("kind", "")
                // Missing "need" or "start" fields default to 0. A need of 0 makes the line read
                // "0/0" and count as done at once.
                val need = line.getInt("need", 0)
                val start = line.getInt("start", 0)
                // An unknown kind yields 0 kills, so its line stays at 0 while showing the raw
                // kind text as its word.
                val kills = barBountyKillsForKind(hero, kind)
                val killed = (kills - start).coerceAtLeast(0)
                out += pLine("Убито ${barBountyMobWord(kind)}", killed, need)
                line = line.next
            }
            out
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Maps a bounty kind string to the matching kill counter on the hero. Only the four listed
     * kinds are recognized; anything else counts as 0.
     */
    private fun barBountyKillsForKind(hero: Hero, kind: String): Int = when (kind) {
        "bandit" -> hero.killsBandit
        "zombie" -> hero.killsZombie
        "dog" -> hero.killsDog
        "kaban" -> hero.killsKaban
        else -> 0
    }

    /**
     * Returns the Russian plural word for the kind, used after the kill label. An unrecognized
     * kind is passed through unchanged.
     */
    private fun barBountyMobWord(kind: String): String = when (kind) {
        "bandit" -> "бандитов"
        "zombie" -> "зомби"
        "dog" -> "собак"
        "kaban" -> "кабанов"
        else -> kind
    }

    /**
     * Sums the count of every stack whose template type equals the given string, across both the
     * items list and the equip list, so equipped pieces are included. With no match the result is
     * 0.
     */
    private fun invCount(hero: Hero, type: String): Int {
        var n = 0
        for (i in 0 until hero.inventory.items.size) {
            val it = hero.inventory.items[i]
            if (it.template.typeItem == type) n += it.count
        }
        // The equip list is walked separately, so an item type present in both lists is counted in
        // both.
        for (i in 0 until hero.inventory.equip.size) {
            val it = hero.inventory.equip[i]
            if (it.template.typeItem == type) n += it.count
        }
        return n
    }

    /** Counts only the base item type. */
    private fun invCountMutantFamily(hero: Hero, base: String): Int = invCount(hero, base)

    /**
     * Reads GameLocale.language at call time. Only EN gets the English text; every other language
     * falls back to Russian. Lines built with plain pLine are Russian regardless of language.
     */
    private fun loc(ru: String, en: String): String =
        if (GameLocale.language == Language.EN) en else ru

    private fun pLineLoc(ru: String, en: String, have: Int, need: Int) =
        pLine(loc(ru, en), have, need)

    /**
     * The shown count is capped at need while the flag uses the uncapped value. Examples: have 12,
     * need 10 gives "label: 10/10", true; have 3 gives "label: 3/10", false.
     */
    private fun pLine(label: String, have: Int, need: Int) =
        Pair("$label: ${minOf(have, need)}/$need", have >= need)
}
