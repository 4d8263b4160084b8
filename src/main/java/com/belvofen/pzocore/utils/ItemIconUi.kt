/*
 * Builds scene2d Images sized for item slots, with height defaulting to width for square icons.
 * Item, Impl and weapon icons come from ItemsRepo and are only resized here. Raw drawables are
 * wrapped with Scaling.fit so they keep their aspect ratio. fitInSlot also rotates the icon about
 * its centre and swaps the slot's sides when it is turned near a quarter turn.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoresources.items.Impl
import kotlin.math.abs

object ItemIconUi {
    fun ofItem(typeItem: String, width: Float, height: Float = width): Image {
        return ItemsRepo.getImage(typeItem).apply { setSize(width, height) }
    }

    fun ofImpl(item: Impl, width: Float, height: Float = width): Image {
        return ItemsRepo.getItemImage(item).apply { setSize(width, height) }
    }

    fun ofWeapon(typeItem: String, skinId: String?, width: Float, height: Float = width): Image {
        return ItemsRepo.getWeaponImage(typeItem, skinId).apply { setSize(width, height) }
    }

    fun ofDrawable(drawable: Drawable, width: Float, height: Float = width): Image {
        return Image(drawable).apply {
            setScaling(Scaling.fit)
            setSize(width, height)
        }
    }

    /**
     * Fit icon inside slot and keep aspect ratio.
     * [rotationDeg] rotates content around center; closer to a quarter turn, slot width and height are swapped.
     */
    fun fitInSlot(
        drawable: Drawable,
        slotW: Float,
        slotH: Float,
        rotationDeg: Float = 0f
    ): Image {
        // The remainder folds the angle into a half turn. 90, 270 and -90 all give an absolute
        // value of 90 and swap the sides, while 30 and 180 do not.
        val quarterTurn = rotationDeg != 0f && (abs(rotationDeg % 180f) > 45f)
        val effectiveW = if (quarterTurn) slotH else slotW
        val effectiveH = if (quarterTurn) slotW else slotH
        return Image(drawable).apply {
            setScaling(Scaling.fit)
            setSize(effectiveW, effectiveH)
            if (rotationDeg != 0f) {
                // The centre is computed from the current size, so this must follow setSize for
                // the icon to spin in place.
                setOrigin(Align.center)
                rotation = rotationDeg
            }
        }
    }
}
