package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture

/** Текстура короны премиума над ником; null, если файла нет или он не загрузился. */
internal object PremiumCrownTexLoader : () -> Texture? {
    override fun invoke(): Texture? {
        // Prefers the premium-nick texture and falls back to the generic premium buff; a failed
        // load yields null without trying the other file.
        return if (Gdx.files.internal("buffs/buffpremiumnick.png").exists()) {
            try { Texture(Gdx.files.internal("buffs/buffpremiumnick.png")) } catch (e: Exception) { null }
        } else if (Gdx.files.internal("buffs/buffpremium.png").exists()) {
            try { Texture(Gdx.files.internal("buffs/buffpremium.png")) } catch (e: Exception) { null }
        } else null
    }
}
