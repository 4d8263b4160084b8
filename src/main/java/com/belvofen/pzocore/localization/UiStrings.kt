/*
 * Holds fixed Russian/English captions for menus, auth, credits and server messages as computed
 * properties. Each getter builds a Pair and picks one side for GameLocale.language at call time.
 * Callers therefore get the current language with no caching or reload step. The language labels
 * are constant.
 */
package com.belvofen.pzocore.localization

import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language

/** Центральный список UI-подписей RU / EN (меню, регистрация, сервер). */
object UiStrings {
    /**
     * Matches the fallbacks in LocaleJsonValue.questTitle: questId 12 gives "Quest #12" in EN and
     * "Задание #12" in RU.
     */
    fun questFallbackTitle(questId: Int): String = when (GameLocale.language) {
        Language.EN -> "Quest #$questId"
        Language.RU -> "Задание #$questId"
    }

    /**
     * These are getters rather than stored vals, so a value read before a language switch is never
     * reused; each access allocates a new Pair.
     */
    val menuLogin: String get() = Pair("ВХОД", "LOG IN").get()
    val menuRegister: String get() = Pair("РЕГИСТРАЦИЯ", "SIGN UP").get()
    val menuAuthors: String get() = Pair("АВТОРЫ", "CREDITS").get()
    val menuHudEditor: String get() = Pair("РЕДАКТОР HUD", "HUD EDITOR").get()
    val menuQuit: String get() = Pair("ВЫХОД", "QUIT").get()
    val menuBack: String get() = Pair("НАЗАД", "BACK").get()
    val menuOk: String get() = Pair("ОК", "OK").get()
    val socialVk: String get() = Pair("Группа ВК", "VK Group").get()
    val socialSite: String get() = Pair("Офф. Сайт", "Website").get()
    val socialTelegram: String get() = Pair("Телеграм", "Telegram").get()

    /**
     * Same texts as menuLogin and menuRegister, yet independent: editing one leaves the other
     * unchanged.
     */
    val authLoginTitle: String get() = Pair("ВХОД", "LOG IN").get()
    val authRegisterTitle: String get() = Pair("РЕГИСТРАЦИЯ", "SIGN UP").get()
    val loginLabel: String get() = Pair("ЛОГИН", "LOGIN").get()
    val passwordLabel: String get() = Pair("ПАРОЛЬ", "PASSWORD").get()

    val authorsTitle: String get() = Pair("РАЗРАБОТЧИКИ", "DEVELOPERS").get()
    val leadRole: String get() = Pair(
        "Владелец • Разработка • Архитектура • Управление",
        "Owner • Development • Architecture • Management",
    ).get()
    val artistRole: String get() = Pair(
        "Художник • UI • Визуальный стиль",
        "Artist • UI • Visual style",
    ).get()

    /**
     * Several English texts end with the single … character, where the Russian ones use three dots
     * or none.
     */
    val serverRequest: String get() = Pair("Запрос на сервер", "Contacting server…").get()
    val serverNoResponse: String get() = Pair("Сервер не отвечает. Попробуйте ещё раз.", "Server not responding. Try again.").get()
    val authInProgress: String get() = Pair("Ждите, идет авторизация...", "Please wait, signing in…").get()
    val loginLengthError: String get() = Pair("Слишком короткий или длинный логин", "Login is too short or too long").get()
    val passwordLengthError: String get() = Pair("Слишком короткий или длинный пароль", "Password is too short or too long").get()
    val loginSuccess: String get() = Pair("Успешно, вход в игру...", "Success, entering the game…").get()
    val userRegistered: String get() = Pair("Такой логин уже зарегистрирован", "This login is already taken").get()
    val loginBadSymbols: String get() = Pair("Логин содержит запрещенные символы", "Login contains forbidden characters").get()
    val passwordBadSymbols: String get() = Pair("Пароль содержит запрещенные символы", "Password contains forbidden characters").get()
    val loginForbidden: String get() = Pair("Такой ник зарезервирован или недоступен", "This nickname is reserved or unavailable").get()
    val wrongCredentials: String get() = Pair("Неверный логин или пароль", "Wrong login or password").get()
    val alreadyLoggedIn: String get() = Pair("Такой пользователь уже авторизован", "This user is already logged in").get()
    val loadingHero: String get() = Pair("Получение игровых данных...", "Loading character data…").get()
    val languagePanelTitle: String get() = Pair("ЯЗЫК", "LANGUAGE").get()
    val versionTitle: String get() = Pair("ВЕРСИЯ", "VERSION").get()
    val versionBuildLabel: String get() = Pair("сборка", "build").get()
    /**
     * The language codes read the same in both languages, so no Pair is used.
     */
    val langEnLabel: String get() = "EN"
    val langRuLabel: String get() = "RU"

    /**
     * Private, and it shadows kotlin.Pair inside UiStrings, so the Pair(...) calls above build
     * this two-field class, not the standard tuple.
     */
    private data class Pair(val ru: String, val en: String) {
        /**
         * The when names both Language values with no else, so adding a Language constant makes
         * this, and questFallbackTitle, fail to compile until it is handled.
         */
        fun get(): String = when (GameLocale.language) {
            Language.EN -> en
            Language.RU -> ru
        }
    }
}
