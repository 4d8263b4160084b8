/*
 * Supplies random one-line hero remarks in Russian, grouped by complaint and by severity tier.
 * Each category is a fixed, non-empty list held in an object singleton, and a matching pick
 * function draws one entry uniformly with Kotlin's default random generator. Nothing changes
 * between calls, so the pick functions can be called in any order, and choosing which tier fits
 * the hero's condition is left to the caller.
 */
package com.belvofen.pzocore.mapobjects.units

import kotlin.random.Random

/**
 * Короткие реплики героя: жалобы на голод, радиацию, перегруз и осечки оружия.
 */
object HeroTalkPhrases {

    /**
     * This is a getter rather than a stored field, so every access returns the shared
     * Random.Default, and picks cannot be seeded or replayed from here.
     */
    private val rnd get() = Random.Default

    /**
     * Seven entries, so each mild hunger line comes up with probability 1/7 per pick; the severe
     * list has eight, giving 1/8.
     */
    private val hungerMild = listOf(
        "Пора поесть — пусто внутри",
        "Желудок урчит, нужен перекус",
        "Силы уходят, без еды никуда",
        "Хотел бы консерву или хотя бы печенье",
        "Сильный голод, раздражает",
        "Что-то с жиром с хлебом сейчас зашло бы",
        "От голода кружит голова",
    )
    private val hungerSevere = listOf(
        "С таким голодом далеко не уйду",
        "Ноги ватные — нужна еда, любая",
        "Думаю только о еде, сил почти нет",
        "Ещё чуть-чуть без еды — и плохо",
        "Еды нет, тело сопротивляется",
        "Так долго не протяну",
        "Перед глазами плывёт",
        "Табельный паёк где-то далеко, а тут пусто",
    )

    /**
     * Three radiation tiers of eight lines each; the caller chooses the tier, since nothing here
     * looks at any dose.
     */
    private val radiationLow = listOf(
        "Счётчик трещит — доза растёт",
        "Во рту кислота, неспокойно",
        "Слабый фон, а въедаться уже начинает",
        "Фон чувствуется, надо сматываться",
        "Гейгер не даёт забыть, где я",
        "Кожа зудит, нехорошо",
        "Щекочет по коже — хватит сидеть",
        "Пора вылезать, пока терпит",
    )
    private val radiationMid = listOf(
        "Доза уже не в шутку",
        "Жарит под костюмом",
        "Голова кружит, в глазах песок",
        "Долго тут сидеть нельзя",
        "Всё внутри ноет",
        "Горечь во рту, лёгкие жмёт",
        "Счётчик в красной, пора валить",
        "По костям отдаёт — хватит",
    )
    private val radiationHigh = listOf(
        "Ё-маё, с такой дозы вылезу измождённый",
        "Ща отрубит, плохо, очень плохо",
        "Сердце кувырком, вылезай бы",
        "Каждый щелчок — к жизни минус",
        "Печёт изнутри, не вывезу",
        "Так и останешься пеплом",
        "Надо было раньше разворачиваться",
        "Сейчас вылезу — или никогда",
    )

    /**
     * Overload has two tiers: slowed movement, then unable to move at all.
     */
    private val overloadLight = listOf(
        "Рюкзак слишком тяжёлый, не разогнаться",
        "С такой ношей лишнего шага нет",
        "Ноги волочу, рюкзак давит",
        "С лишним весом быстрее не пойдёшь",
        "Надо бросить часть, иначе только плестись",
        "Пока тащу всё это — нормальная скорость не жить",
        "Даже идти тяжело, лишнего взял",
    )
    private val overloadImmobile = listOf(
        "Сдвинуться не получается — вес валит",
        "С места — ни шага, груз слишком",
        "Надо сбросить, иначе не пойти",
        "Стою намертво",
        "Плечи и ноги не несут",
        "С такой ношей можно и сломаться",
        "С места не сдвинусь, пока не оставлю лишнее",
        "Сначала разгрузка, иначе так и встану",
    )

    private val weaponJam = listOf(
        "Опять заклинило, чёрт",
        "Заело, подстава",
        "Щелчок сухой — пуля не вылетела",
        "Снаряд не пошёл, пластина",
        "Осечка, пуля не ушла",
        "Ща сниму, постой",
        "Не стреляет, один клин",
        "Патрон в патроннике, а вылет — нет",
    )

    /**
     * random() throws NoSuchElementException on an empty list, so every list above must keep at
     * least one phrase. Consecutive picks may repeat the same line because nothing tracks the
     * previous choice.
     */
    fun pickHungerMild(): String = hungerMild.random(rnd)
    fun pickHungerSevere(): String = hungerSevere.random(rnd)
    fun pickRadiationLow(): String = radiationLow.random(rnd)
    fun pickRadiationMid(): String = radiationMid.random(rnd)
    fun pickRadiationHigh(): String = radiationHigh.random(rnd)
    fun pickOverloadLight(): String = overloadLight.random(rnd)
    fun pickOverloadImmobile(): String = overloadImmobile.random(rnd)
    fun pickWeaponJam(): String = weaponJam.random(rnd)
}
