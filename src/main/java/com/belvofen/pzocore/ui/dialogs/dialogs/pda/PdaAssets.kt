/*
 * Gathers asset paths for the communicator screen: one frame image and, for each navigation
 * button, an up-state and a down-state image path.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

object PdaAssets {

    /** Корпус коммуникатора. */
    const val FRAME = "menu/pda/pda_frame.png"

    /**
     * Пары up/down для кнопок навигации.
     */
    enum class Nav(val upPath: String, val downPath: String) {
        /**
         * Each entry pairs two textures under menu/pda that follow the pda_<name>_up and
         * pda_<name>_down naming.
         */
        CHARACTER("menu/pda/pda_character_up.png", "menu/pda/pda_character_down.png"),
        MAP("menu/pda/pda_map_up.png", "menu/pda/pda_map_down.png"),
        GROUPS("menu/pda/pda_groups_up.png", "menu/pda/pda_groups_down.png"),
        MAIL("menu/pda/pda_mail_up.png", "menu/pda/pda_mail_down.png"),
        QUESTS("menu/pda/pda_quests_up.png", "menu/pda/pda_quests_down.png"),
        SKILLS("menu/pda/pda_skills_up.png", "menu/pda/pda_skills_down.png"),
        HELP("menu/pda/pda_help_up.png", "menu/pda/pda_help_down.png"),
        SETTINGS("menu/pda/pda_settings_up.png", "menu/pda/pda_settings_down.png"),
        DONATE("menu/pda/pda_donate_up.png", "menu/pda/pda_donate_down.png"),
        /**
         * Entries are listed in declaration order, which is the order values() returns them.
         */
        CLOSE("menu/pda/pda_close_up.png", "menu/pda/pda_close_down.png"),
    }
}
