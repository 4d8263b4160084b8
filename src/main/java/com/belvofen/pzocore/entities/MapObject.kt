/*
 * Provides the shared base for map entities by turning the media entries of an attached PzoObject
 * into texture or animation views keyed by media name. Reassigning obj rebuilds that map. Views
 * read the entity's x, y and scale through lambdas, so they follow later moves without being
 * rebuilt. setViewsState hides every view, finds the state list for a state name, and hands each
 * entry to the view named by its media. Size and bounding boxes also come from obj and fall back
 * to zero or an empty list when it is absent.
 */
package com.belvofen.pzocore.entities

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.ui.views.MapObjectAnimationView
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzocore.ui.views.MapObjectView
import com.belvofen.pzoresources.PzoObject

/**
 * Base class for objects placed on a map.
 *
 * Views for the object's media are built from [obj] and rebuilt whenever it changes.
 */
@Suppress("LibGDXFlushInsteadOfDispose")
abstract class MapObject(
    obj: PzoObject? = null,
) {
    open fun act(delta: Float) {}

    open fun sync(fields: Map<Int, Any>) {}

    /**
     * Object id.
     */
    abstract val id: Int

    /**
     * X coordinate of the object on the map.
     */
    abstract var x: Float

    /**
     * Y coordinate of the object on the map.
     */
    abstract var y: Float

    open val dialogId: String? get() = null

    open val subjectToPlayerVisionCone: Boolean = false

    /**
     * Returns a uniform scale multiplier applied to this object's views.
     */
    open val scale: Float get() = 1f

    open fun isAttackTarget(): Boolean {
        return false
    }

    open fun isTakeTarget(): Boolean {
        return false
    }


    open fun overlayDraw(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers,
    ) {

    }

    /**
     * Declared before views so its initializer runs first, letting readObjViews at the views
     * initializer see the constructor argument. Each later assignment replaces the whole views map
     * and loads resources again for the new object.
     */
    var obj: PzoObject? = obj
        set(value) {
            field = value
            views = readObjViews()
        }
    /**
     * Built while the base constructor runs, before subclass fields are set. The x, y and scale
     * lambdas delay reading those members until a view invokes them.
     */
    var views: HashMap<String, MapObjectView> = readObjViews()

    val around = HashSet<MapObject>()

    var nonce: Int = 0

    /**
     * Zero when no object is attached; height follows the same rule.
     */
    val width: Int get() = obj?.width ?: 0

    val height: Int get() = obj?.height ?: 0

    data class AABB(
        val x: Float,
        val y: Float,
        val width: Float,
        val height: Float,
    )

    /**
     * Media kinds other than Texture and Animation get no view. Every view created here is given
     * this entity as its visionConeOwner.
     */
    private fun readObjViews(): HashMap<String, MapObjectView> {
        val views = HashMap<String, MapObjectView>()
        obj?.media?.forEach { (key, media) ->
            when (media) {
                is PzoObject.Media.Texture -> {
                    val texture = ResourceLoader.loadTexture(media.file)
                    val view = MapObjectTextureView(
                        texture = texture,
                        drawType = media.drawType,
                        x = { x },
                        y = { y },
                        scale = { scale },
                    )
                    view.visionConeOwner = this
                    views[key] = view
                }

                is PzoObject.Media.Animation -> {
                    val animation = ResourceLoader.loadAnimation(media)
                    val view = MapObjectAnimationView(
                        animationFrames = animation,
                        drawType = media.drawType,
                        x = { x },
                        y = { y },
                        scale = { scale },
                    )
                    view.visionConeOwner = this
                    views[key] = view
                }

                else -> {}
            }
        }
        return views
    }

    fun setViewsState(state: String, resetState: Boolean) {
        // Hiding first means views not named by any state entry stay hidden. An unknown state
        // name, or one with an empty list, leaves every view hidden.
        views.values.forEach { it.isVisible = false }
        val name = obj?.name
        val objStates = obj?.states

        var states = objStates?.get(state)
        var isFallback = false
        // Fallback for states: if "root.run.xxx" has no states, use the "root.walk.xxx" states
        // instead, with their animation frame time set to 0.06.
        if ((states.isNullOrEmpty()) && state.startsWith("root.run.")) {
            // For example, "root.run.left" gives the suffix "left" and the fallback name
            // "root.walk.left". The fallback is used only if that walk list is non-empty.
            val suffix = state.substring("root.run.".length)
            val fallbackState = "root.walk.$suffix"
            val fallbackStates = objStates?.get(fallbackState)
            if (!fallbackStates.isNullOrEmpty()) {
                states = fallbackStates
                isFallback = true
            }
        }

        if (isFallback && states != null) {
            // Only Animation entries are copied with the new frame time, keeping all their other
            // fields. Texture entries pass through unchanged.
            states = states.map {
                if (it is PzoObject.State.Animation) PzoObject.State.Animation(
                    it.media,
                    it.frames,
                    0.06f,
                    it.position,
                    it.padding,
                    it.zIndex,
                    it.isVisible,
                    it.loop,
                )
                else it
            }
        }

        if (name == "unknown_art_signal") {
        }
        states?.forEach {
            when (it) {
                is PzoObject.State.Animation -> {
                    // Entries whose media key has no view are skipped by the safe call. The cast
                    // assumes the view kind matches the state kind and throws ClassCastException
                    // if it does not.
                    views[it.media]?.apply {
                        if (name == "unknown_art_signal") {
                        }
                        (this as MapObjectAnimationView).setState(it, resetState)
                    }
                }

                is PzoObject.State.Texture -> {
                    views[it.media]?.apply {
                        if (name == "unknown_art_signal") {
                        }
                        (this as MapObjectTextureView).setState(it, resetState)
                    }
                }

                else -> {}
            }
        }
    }

    open fun getAABB(): List<AABB> {
        // Returns an empty list when either obj or its aabb list is null. Boxes are converted to
        // Float as given, without adding the entity's x or y.
        val relativeAabbList = obj?.aabb ?: return emptyList()
        return relativeAabbList.map {
            AABB(it.x.toFloat(), it.y.toFloat(), it.width.toFloat(), it.height.toFloat())
        }
    }
}
