package com.belvofen.pzocore.ui.editor

/**
 * 9 точек привязки экрана.
 * Строки: T=Top, M=Middle, B=Bottom. Столбцы: L=Left, C=Center, R=Right.
 *
 * TL TC TR
 * ML MC MR
 * BL BC BR
 */
enum class Anchor9(val symbol: String) {
    /**
     * Constants are declared row by row from the top. bestAnchor numbers rows from the bottom, so
     * ordinal does not match its index.
     */
    TL("↖"), TC("↑"), TR("↗"),
    ML("←"), MC("·"), MR("→"),
    BL("↙"), BC("↓"), BR("↘")
}
