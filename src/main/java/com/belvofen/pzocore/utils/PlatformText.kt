package com.belvofen.pzocore.utils

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Разрешает блоки `{pc}...{/pc}` и `{mob}...{/mob}` в строках локализации:
 * на мобильных ОС оставляет только мобильный текст, иначе — только PC-версию.
 */
object PlatformText {
    private val PC = Regex("\\{pc\\}(.*?)\\{/pc\\}", RegexOption.DOT_MATCHES_ALL)
    private val MOB = Regex("\\{mob\\}(.*?)\\{/mob\\}", RegexOption.DOT_MATCHES_ALL)

    /**
     * Skips the regex work when neither opening tag is present.
     */
    fun resolve(text: String): String {
        if (!text.contains("{pc}") && !text.contains("{mob}")) {
            return text
        }
        val mobile = MobileTextInputFix.isMobileOs()
        // Lazy matching pairs each opening tag with the nearest closing tag, so several blocks in
        // one string are handled one by one. DOT_MATCHES_ALL lets a block span line breaks.
        var out = PC.replace(text) { m -> if (mobile) "" else m.groupValues[1] }
        out = MOB.replace(out) { m -> if (mobile) m.groupValues[1] else "" }
        return out
    }
}
