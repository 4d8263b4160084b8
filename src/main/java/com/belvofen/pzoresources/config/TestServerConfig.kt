package com.belvofen.pzoresources.config

/**
 * Настройки тестового сервера.
 */
object TestServerConfig {

    /** Хосты адреса тестового API (обрезка пробелов выполняется в isTestServerHost). */
    val TEST_SERVER_HOSTS: Set<String> = setOf(
        "203.0.113.73",
    )

    /**
     * Only surrounding spaces are trimmed; the match is exact and case-sensitive, so a host with a
     * port or trailing dot does not match.
     */
    fun isTestServerHost(host: String): Boolean =
        host.trim() in TEST_SERVER_HOSTS

    /** Переменная окружения: значение "1" включает тестовую админ-панель для всех. */
    const val ENV_TEST_ADMIN_PANEL = "PZO_TEST_ADMIN_PANEL"

    /**
     * Any other value, including "true" or an unset variable, leaves the panel off.
     */
    fun isTestAdminPanelForAll(): Boolean =
        System.getenv(ENV_TEST_ADMIN_PANEL) == "1"
}
