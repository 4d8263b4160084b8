/*
 * Shows a grid of twenty skill icons inside a dialog, each starting dimmed, and opens a SpellMenu
 * describing a skill when its icon is clicked. The init block loads each icon texture and
 * positions it. It also attaches a click listener bound to that icon's own index and collects all
 * icons in groupinventskils, which sits inside the hidden dialogGroup. Incoming string messages
 * are parsed by skillmessage, which brightens the icons of learned skills and passes each index to
 * loadSkil.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Array

class SpellsDialog(skin: Skin) : Dialog("Умения", skin) {

    private val dialogGroup = Group()
    /**
     * Number of icons created, one per skils/skilN.jpg file from 0 to count - 1; only indices 0 to
     * 15 have a menu in openSkil.
     */
    private val count = 20
    private val skils = ArrayList<Image>()
    /**
     * Background image added to groupinventskils before any icon, so the icons added later draw on
     * top of it.
     */
    private val inventskils = Image(Texture(Gdx.files.internal("inventskil.png")))

    private var groupinventskils: Group = Group()

    init {
        groupinventskils.addActor(inventskils)

        // Icons are laid out in rows of ten
        var y = 340
        var x = 97
        // Each icon advances x by 65, and after every tenth icon y drops by 70 and x resets to 97,
        // so icon 9 sits at (682, 340) and icon 10 at (97, 270).
        for (i in 0 until count) {
            skils.add(Image(Texture(Gdx.files.internal("skils/skil$i.jpg"))))
            skils[i].setSize(45f, 45f)
            skils[i].setPosition(x.toFloat(), y.toFloat())
            // The dark tint marks a skill as not learned, and skillmessage resets it to white once
            // the skill is reported.
            skils[i].setColor(0.3f, 0.3f, 0.3f, 1f)
            x += 65
            if ((i + 1) % 10 == 0) {
                y -= 70
                x = 97
            }
            groupinventskils.addActor(skils[i])
            skils[i].addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // The loop variable i is a fresh value on each pass, so every listener opens
                    // its own index; the x and y seen here are the click coordinates, not the
                    // layout variables.
                    openSkil(i)
                    super.clicked(event, x, y)
                }
            })
        }
        dialogGroup.addActor(groupinventskils)
        dialogGroup.isVisible = false
    }

    private fun openSkil(skil: Int) {
        // Indices 16 to 19 fall through to null, so clicking those icons opens nothing.
        val menu = when (skil) {
            0 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            1 -> SpellMenu("Рука атлета", "Позволяет дальше\nбросать болт.\n150", skin)
            2 -> SpellMenu("Стремительность", "Повышает скорость передвижения.\n200", skin)
            3 -> SpellMenu(
                "Стремительность 2",
                "Значительно повышает скорость\nпередвижения.\n400",
                skin
            )
            4 -> SpellMenu("Вместительность", "Добавляет один слот\nбыстрого доступа.\n150", skin)
            5 -> SpellMenu("Вместительность 2", "Добавляет два слота\nбыстрого доступа.\n200", skin)
            6 -> SpellMenu(
                "Бережливость",
                "Снижает кол-во потерянных предметов при смерти.\n200",
                skin
            )
            7 -> SpellMenu("Пулестойкость", "Снижает  урон от пуль.\n150", skin)
            8 -> SpellMenu("Электро-защита", "Снижает  урон от эллектричества.\n200", skin)
            9 -> SpellMenu("Стальная плоть", "Снижает  урон от физических атак.\n200", skin)
            10 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            11 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            12 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            13 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            14 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            15 -> SpellMenu(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.\n100",
                skin
            )
            else -> null
        }
        if (menu != null) {
            menu.show(stage, skil);
        }
    }

    fun skillmessage(message: Array<String>) {
        // message[1] selects the kind of update and message[2] carries the payload; other types
        // are ignored, and a non-numeric field makes toInt throw NumberFormatException.
        val type = message[1].toInt()

        when (type) {
            0 -> {
                // A single index, which must lie between 0 and 19 or the skils list lookup throws.
                val skil = message[2].toInt()
                skils[skil].setColor(1f, 1f, 1f, 1f)
                loadSkil(skil)
            }
            3 -> {
                // Dash-separated indices with trailing empty pieces dropped, so "2-5-" brightens
                // icons 2 and 5.
                val skilIds = message[2].split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (skilId in skilIds) {
                    val skil = Integer.parseInt(skilId)
                    skils[skil].setColor(1f, 1f, 1f, 1f)
                    loadSkil(skil)
                }
            }
        }
    }

    fun loadSkil(skil: Int) {

    }
}
