/*
 * Holds one instance of each world and HUD drawer, all created when this object is built; the
 * drawers built with a Skin all receive the same one.
 */
package com.belvofen.pzocore.ui.drawers

import com.badlogic.gdx.scenes.scene2d.ui.Skin

class Drawers(skin: Skin) {
    val labelDrawer = NameDrawer(skin)
    val talkDrawer = TalkDrawer(skin)
    val healthDrawer = HealthDrawer(skin)
    val aimDrawer = AimDrawer()
    val hitMarkerDrawer = AimHitMarkerDrawer()
    val progressDrawer = ProgressDrawer()
    val levelBadgeDrawer = LevelBadgeDrawer(skin)
    val questMarkerDrawer = QuestMarkerDrawer()
    val serviceZoneIconDrawer = ServiceZoneIconDrawer()
}
