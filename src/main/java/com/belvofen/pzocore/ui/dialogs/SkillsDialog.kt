/*
 * Builds a skills panel out of actor groups and attaches them to a group that the caller passes
 * in. The panel has life, rad and experience labels, a button that reveals a grid of skill icons,
 * and a detail window. loadSkills fills the grid with 16 dimmed icons and brightens the ones
 * listed as learned. Clicking an icon calls openSkil, which fills the detail window with that
 * skill's text and a number. skillmessage applies a server-style string reply, and on success it
 * brightens one icon. Because of that, loadSkills must have filled the icon map before
 * skillmessage receives a success code.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.hud.Hud

/**
 * The Dialog superclass supplies only the title and skin; every actor built here is attached to
 * the passed-in stage group instead of the dialog's own table, so visibility is switched per
 * group.
 */
class SkillsDialog(
    @get:JvmName("getStage_2") val stage: Group,
    val gameState: GameState,
    skin: Skin,
    val hud: Hud,
) : Dialog("Умения", skin) {

    /**
     * Holds the exp label and every icon from loadSkills; it starts hidden and only the butskils
     * click shows it.
     */
    val groupinventskils: Group = Group()
    val gleftit: Group = Group()
    val grightit: Group = Group()
    val godeto: Group = Group()
    /**
     * Holds the life and rad labels and the skills button; it is hidden at start, so the button
     * cannot be clicked until this group is shown.
     */
    val ghar: Group = Group()
    var life: Label
    var exp: Label
    var out: Image
    var rad: Label
    val rightname: Label
    var leftname: Label
    /**
     * Maps a skill id to its icon; openSkil clicks and skillmessage read from it, so it is empty
     * until loadSkills runs.
     */
    private val skils: HashMap<Int, Image> = HashMap<Int, Image>()
    var butskils: TextButton
    var binvent = false
    var btorg = false
    /**
     * Its gwind and buttons groups are attached to the stage in init, and openSkil fills them per
     * skill.
     */
    val dopwind: SkillInfoDialog = SkillInfoDialog(skin, gameState, hud)

    init {


        leftname = Label(tr("Торговец"), skin)
        rightname = Label(tr("Инвентарь"), skin)
        // Right-aligns the label so its right edge sits at x=695; a label 80 wide is placed at
        // x=615.
        rightname.setPosition((695 - rightname.getWidth()), 440f)
        rightname.setVisible(false)
        life = Label("100", skin)
        life.setPosition(154f, 380f)
        rad = Label("0", skin)
        rad.setPosition(160f, 340f)
        exp = Label(tr("100 опыта"), skin)
        exp.setPosition(350f, 415f)
        // Creating a Texture needs the libGDX application and its graphics context to be running,
        // so this class can only be built after startup.
        out = Image(Texture(Gdx.files.internal("windout.png")))
        out.setSize(50f, 40f)
        out.setPosition(696f, 415f)
        out.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                super.clicked(event, x, y)
            }
        })
        out.setVisible(false)
        butskils = TextButton(tr("Умения"), skin)
        butskils.setSize(130f, 30f)
        butskils.setPosition(150f, 135f)
        butskils.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                groupinventskils.setVisible(true)


                super.clicked(event, x, y)
            }
        })


        groupinventskils.addActor(exp)
        gleftit.setVisible(false)
        grightit.setVisible(false)
        godeto.setVisible(false)
        ghar.setVisible(false)
        groupinventskils.setVisible(false)
        // Attach order sets drawing and hit order: later actors draw on top and get touches first,
        // so out and the detail window sit above the icon grid.
        stage.addActor(gleftit)
        stage.addActor(grightit)
        stage.addActor(godeto)
        stage.addActor(ghar)
        stage.addActor(leftname)
        stage.addActor(rightname)
        stage.addActor(groupinventskils)
        stage.addActor(dopwind.gwind)
        stage.addActor(dopwind.buttons)
        stage.addActor(out)


        leftname.setPosition(50f, 440f)
        leftname.setVisible(false)
        ghar.addActor(life)
        ghar.addActor(rad)
        ghar.addActor(butskils)
    }

    fun run() {}

    /**
     * Picks a title, description and number for the id and hands them to dopwind together with the
     * icon's drawable and the id; for example, id 3 passes the number 400. An id outside 0 to 15
     * matches no branch and does nothing.
     */
    fun openSkil(skil: Int, img: Image?) {
        // img must be non-null, since the !! throws otherwise.
        val drawable = img!!.drawable
        when (skil) {
            0 -> {
                dopwind.setWindowSkil(
                    "Предчувствие зоны",
                    "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                    drawable, 100, skil
                )
            }

            1 -> dopwind.setWindowSkil(
                "Рука атлета",
                "Позволяет дальше\nбросать болт.",
                drawable, 150, skil
            )

            2 -> dopwind.setWindowSkil(
                "Стремительность",
                "Повышает скорость передвижения.", drawable,
                200, skil
            )

            3 -> dopwind.setWindowSkil(
                "Стремительность 2",
                "Значительно повышает скорость\nпередвижения.", drawable,
                400, skil
            )

            4 -> dopwind.setWindowSkil(
                "Вместительность",
                "Добавляет один слот\nбыстрого доступа.", drawable,
                150, skil
            )

            5 -> dopwind.setWindowSkil(
                "Вместительность 2",
                "Добавляет два слота\nбыстрого доступа.", drawable,
                200, skil
            )

            6 -> dopwind.setWindowSkil(
                "Бережливость",
                "Снижает кол-во потерянных предметов при смерти.",
                drawable, 200, skil
            )

            7 -> dopwind.setWindowSkil(
                "Пулестойкость",
                "Снижает  урон от пуль.", drawable, 150, skil
            )

            8 -> dopwind.setWindowSkil(
                "Электро-защита",
                "Снижает  урон от эллектричества.", drawable,
                200, skil
            )

            9 -> dopwind.setWindowSkil(
                "Стальная плоть",
                "Снижает  урон от физических атак.", drawable,
                200, skil
            )

            10 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )

            11 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )

            12 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )

            13 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )

            14 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )

            15 -> dopwind.setWindowSkil(
                "Предчувствие зоны",
                "Позволяет  узнать о начале выброса\nзадолго до того как технарь\nобъявит об этом по рации.",
                drawable, 100, skil
            )
        }
    }

    fun loadSkills(skills: List<Int>) {
        // x and y are the first icon's position, and k counts the icons placed so far.
        var x = 97
        var y = 340
        var k = 0
        // Clearing empties only the map; icon actors added to groupinventskils by an earlier call
        // remain in that group.
        skils.clear()
        // The grid holds one icon for every skill id known to openSkil (0 to 15), learned or not.
        for (i in 0..15) {
            skils.put(i, Image(Texture(Gdx.files.internal("skils/skil$i.jpg"))))
            skils.get(i)?.setSize(45f, 45f)
            skils.get(i)?.setPosition(x.toFloat(), y.toFloat())
            // The dark tint marks a skill as not learned; learned icons are reset to white below
            // or in skillmessage.
            skils.get(i)?.setColor(0.3f, 0.3f, 0.3f, 1f)
            // Icons are 45 wide with a 20 gap: icons 0 to 9 go at x=97, 162 … 682 on y=340, then
            // k=10 resets to x=97, y=270 for icons 10 to 15.
            x += 65
            k++
            // ten icons per row
            if(k%10 == 0){
                x = 97
                y-=70
            }

            groupinventskils.addActor(skils.get(i))

            // The listener looks up the icon through the map when clicked, so it uses whatever
            // icon is stored under that id at click time.
            val skilIndex = i
            skils[i]?.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    openSkil(skilIndex, skils[skilIndex])
                    super.clicked(event, x, y)
                }
            })
        }
        // Each listed id is used as a key into the icon map; an id outside 0 to 15 has
        // no icon and the !! throws.
        for(i in skills){
            skils.get(i)!!.setColor(1f, 1f, 1f, 1f)
            loadSkil(i)}
    }

    /**
     * Index 1 holds a status code: 0 means learned, 1 means not enough experience, 2 means already
     * learned, and any other code is ignored. Missing indices or non-numeric fields throw. For
     * example, ["…","0","4","350"] hides the detail window, whitens icon 4 and sets exp to "350
     * опыта".
     */
    fun skillmessage(message: Array<String>) {
        when (message[1].toInt()) {
            0 -> {
                dopwind.gwind.setVisible(false)
                dopwind.buttons.setVisible(false)
                hud.showMessage(tr("Способность изучена"))

                // The icon must already exist in skils, so loadSkills has to run before a success
                // reply arrives.
                skils.get(message[2].toInt())!!.setColor(1f, 1f, 1f, 1f)
                loadSkil(message[2].toInt())
                exp.setText(message[3].toInt().toString() + " опыта")
            }

            1 -> hud.showMessage(tr("Недостаточно очков опыта"))
            2 -> hud.showMessage(tr("Способность уже изучена"))
        }
    }


    fun loadSkil(skil: Int) {}
}
