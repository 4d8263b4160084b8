package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color

private val PDA_NOTE_GREEN = Color(0.35f, 0.9f, 0.47f, 1f)

private val PDA_NOTE_ORANGE = Color(1f, 0.65f, 0.27f, 1f)

/** Текст от руки на главной карте КПК. */
internal val MAIN_MAP_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(2, "Деревня\nновичков", -3f),
        SectorHandwrittenNote(12, "Бар", 2.5f, NotePlacement.TOP_CENTER),
        SectorHandwrittenNote(21, "Гурман", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(16, "Лагерь\nбандитов", -2.5f, NotePlacement.CELL_CENTER, labelStyleName = "pda_map_note_red"),
        SectorHandwrittenNote(24, "Лагерь\nУченых", 3f),
        SectorHandwrittenNote(29, "Боров", 2f, NotePlacement.CELL_CENTER, labelTint = PDA_NOTE_ORANGE),
    )

/** Лор-надписи на карте Battle3. */
internal val BATTLE3_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(15, "Деревня\nновичков", -2f, NotePlacement.BORDER_EAST, labelTint = PDA_NOTE_GREEN),
        SectorHandwrittenNote(13, "АТП\n(бандиты)", 2f, NotePlacement.CELL_CENTER, labelTint = PDA_NOTE_ORANGE),
        SectorHandwrittenNote(21, "База\nвоенных", -2.5f, NotePlacement.FRACTION, labelStyleName = "pda_map_note_red", anchorU = 0.72f, anchorV = 0.28f),
        SectorHandwrittenNote(7, "Жд\nнасыпь", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(3, "Укрепка\nЛагерь", 2f, NotePlacement.BOTTOM_CENTER, labelTint = PDA_NOTE_ORANGE),
        SectorHandwrittenNote(2, "Переход", -2f, NotePlacement.TOP_CENTER, labelTint = PDA_NOTE_GREEN),
    )

/** Лор-надписи на карте Свалки. */
internal val SVALKA_HANDWRITTEN_NOTES: List<SectorHandwrittenNote> =
    listOf(
        SectorHandwrittenNote(8, "Лагерь\nВымпела", -2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(15, "Лагерь\nученых", 2f, NotePlacement.CELL_CENTER),
        SectorHandwrittenNote(22, "Переход", -2f, NotePlacement.TOP_CENTER, labelTint = PDA_NOTE_GREEN),
    )
