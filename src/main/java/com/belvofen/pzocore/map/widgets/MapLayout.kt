package com.belvofen.pzocore.map.widgets

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

/** Пустышка-контейнер без собственного лейаута. */
class MapLayout : WidgetGroup()
