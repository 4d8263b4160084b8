package com.belvofen.pzocore.repos

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.ItemsDecoder
import com.belvofen.pzoresources.items.LegacyItemTypeMigration
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog

/**
 * Item templates keyed by item code, read from the JSON files in items/, and their icons. An icon
 * label is a file path relative to items/.
 */
object ItemsRepo {
    private const val ITEMS_DIR = "items"

    private val templates = HashMap<String, Template>()

    /**
     * Every .json file in items/ must decode; a malformed file or an unknown type throws and stops
     * the load.
     */
    fun init() {
        templates.clear()
        Gdx.files.internal(ITEMS_DIR).list(".json").forEach { f ->
            val template = ItemsDecoder.load(f.readString("UTF-8"))
            templates[template.typeItem] = template
        }
    }

    /** Legacy codes are folded onto their current ones before the lookup. */
    fun getByCodeOrNull(code: String): Template? =
        templates[LegacyItemTypeMigration.migrateItemTypeId(code)]

    fun getByCode(code: String): Template =
        getByCodeOrNull(code) ?: throw IllegalArgumentException("Unknown item code: $code")

    fun allItemCodesSorted(): List<String> = templates.keys.sorted()

    fun displayName(impl: Impl): String = impl.template.name

    /** A new Image on every call, since one actor can have only one parent. */
    fun getImageByLabel(label: String): Image =
        Image(TextureRegionDrawable(TextureRegion(ResourceLoader.loadTexture("$ITEMS_DIR/$label"))))

    fun getImage(typeItem: String): Image = getImageByLabel(getByCode(typeItem).label)

    /** A weapon with a known skin shows the skin's icon, otherwise its own. */
    fun getWeaponImage(typeItem: String, skin: String?): Image {
        val skinLabel = WeaponSkinCatalog.iconLabel(typeItem, skin)
        return if (skinLabel != null) getImageByLabel(skinLabel) else getImage(typeItem)
    }

    fun getItemImage(impl: Impl): Image =
        if (impl is Impl.Weapon) getWeaponImage(impl.template.typeItem, impl.weaponSkin)
        else getImage(impl.template.typeItem)

    fun drawableFromItemBin(bin: ItemBin): Drawable =
        getWeaponImage(bin.type, bin.weaponSkin.ifEmpty { null }).drawable
}
