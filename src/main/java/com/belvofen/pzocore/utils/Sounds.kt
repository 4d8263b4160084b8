/*
 * Holds the game's single audio manager, which loads every sound effect once and lazily creates
 * the music tracks, both through existence-checked libGDX calls, so a missing file leaves that
 * field null and the matching play call does nothing. One-shot effects only check the sfx flag,
 * and world effects pass through spatialVolumePan, which turns the distance from the listener
 * position into a volume and a left/right pan. Looping effects keep their libGDX instance id in a
 * field or map, where -1L means none is running. Each stop method clears that id, and the setter
 * and stopAllSfxLoops stop the loops as a group. Music goes through one crossfade state machine:
 * fadeToMusic arms it, and update, which must be called every frame, steps the volumes and also
 * moves the active guitar loop to follow its player.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import kotlin.random.Random

/**
 * Один экземпляр на весь мир
 */
object Sounds {

    /**
     * Alias for sfxEnabled, so writing it runs the same setter, including stopping the sfx loops
     * when it turns false.
     */
    var onoffsounds: Boolean
        get() = sfxEnabled
        set(value) { sfxEnabled = value }

    var currentMapId: String = ""

    var musicEnabled: Boolean = true
        set(value) {
            // Setting the same value again returns early, so repeated writes do not stop music
            // that is already stopped.
            if (field == value) return
            field = value
            if (!value) {
                // Turning music off stops every track at once instead of fading it, and also
                // clears any crossfade in progress.
                stopAllMusic(immediate = true)
            }
        }

    var sfxEnabled: Boolean = true
        set(value) {
            // The same-value guard keeps repeated writes from re-stopping loops.
            if (field == value) return
            field = value
            if (!value) {
                // Disabling effects tears down the rain, vibros1, impulse idle, radiomiter, fire
                // and guitar loops. New one-shots are blocked by the sfxEnabled check at the top
                // of each play method.
                stopAllSfxLoops()
            }
        }
    /**
     * Every Sound val below loads while the object initializes, which happens on first access. If
     * that is before Gdx.files exists, the exception is caught in internalExists and all of these
     * stay null.
     */
    private val rain: Sound? = newSoundSafe("sounds/dojd.mp3")
    /**
     * Id of the running rain loop, or -1L when none runs. updateRainVolume starts a loop only
     * while this is -1L.
     */
    private var rainPlayingId: Long = -1L
    val guitar1 = newSoundSafe("sounds/guitar1.mp3")
    val guitar2 = newSoundSafe("sounds/guitar2.mp3")
    val guitar3 = newSoundSafe("sounds/guitar3.mp3")
    val guitar4 = newSoundSafe("sounds/guitar4.mp3")
    /**
     * The guitar variant currently looping, together with its id. stopGuitarLoop uses both to stop
     * only that instance.
     */
    private var guitarLoopActiveSound: Sound? = null
    private var guitarLoopActiveId: Long = -1L
    /**
     * World position of the guitar source. syncGuitarLoopWorldSource moves it, and
     * refreshGuitarLoopSpatialNow reads it every frame.
     */
    private var guitarLoopWorldX: Float = 0f
    private var guitarLoopWorldY: Float = 0f
    /**
     * Player id that owns the guitar, or -1 when none. Only position updates for this player are
     * applied.
     */
    private var guitarLoopOwnerPlayerId: Int = -1
    /**
     * Tries radiomiter.mp3 first and falls back to radio.mp3. Fallbacks for effects are chained
     * with the elvis operator, since newSoundSafe takes only one path.
     */
    private val radiomiter: Sound? = newSoundSafe("sounds/radiomiter.mp3") ?: newSoundSafe("sounds/radio.mp3")
    private var radiomiterId: Long = -1L
    private val electra: Sound? = newSoundSafe("sounds/electra.mp3")
    private val anoFire: Sound? = newSoundSafe("sounds/ano_fire.mp3")
    private var anoFireSoundId: Long = -1L
    private val anoLuzha: Sound? = newSoundSafe("sounds/ano_luzha.mp3")
    private var anoLuzhaSoundId: Long = -1L
    /**
     * The first of three candidate files that exists becomes the sound, tried in the order
     * written.
     */
    private val recVibros: Sound? =
        newSoundSafe("sounds/recvibros.mp3")
            ?: newSoundSafe("sounds/rec_vibros.mp3")
            ?: newSoundSafe("sounds/vibros.mp3")
    private val vibros1: Sound? = newSoundSafe("sounds/vibros1.mp3")
    private var vibros1LoopId: Long = -1L
    /**
     * listOfNotNull drops missing files, so the list may hold zero to three sounds and
     * playRandomGrom checks for empty.
     */
    private val gromSounds: List<Sound> = listOfNotNull(
        newSoundSafe("sounds/sound_grom.mp3"),
        newSoundSafe("sounds/sound_grom1.mp3"),
        newSoundSafe("sounds/sound_grom2.mp3"),
    )
    private val pdaNotification: Sound? =
        newSoundSafe("sounds/pdanotification.mp3")
            ?: newSoundSafe("sounds/pdamotification.mp3")
    private val impulse1: Sound? = newSoundSafe("sounds/impulse.mp3")
    private val impulse2: Sound? = newSoundSafe("sounds/impulse2.mp3")
    private val impulsIdleSound: Sound? = newSoundSafe("sounds/impuls.mp3")
    private val death: Sound? = newSoundSafe("sounds/death.mp3")
    /**
     * Maps an anomaly id to its impulse idle loop handle. This allows one loop per anomaly and
     * lets each one be stopped on its own.
     */
    private val impulsIdleLoopByAnomalyId = HashMap<Int, Long>()
    /** Удары и ранение игрока — `player_die2` … `player_die8.mp3`. */
    private val playerDieSounds: List<Sound> =
        (2..8).mapNotNull { n -> newSoundSafe("sounds/player_die$n.mp3") }
    private val agrKaban: Sound? = newSoundSafe("sounds/agrkaban.mp3")
    /** Смерть кабана — `killkaban1` … `killkaban4.mp3`. */
    private val killKabanSounds: List<Sound> =
        (1..4).mapNotNull { n -> newSoundSafe("sounds/killkaban$n.mp3") }
    private val zombieAgr: Sound? = newSoundSafe("sounds/zombie_agr.mp3")
    private val zombieKilled: Sound? = newSoundSafe("sounds/zombie_killed.mp3")
    private val dogAttack: Sound? = newSoundSafe("sounds/dog_attack.mp3")
    private val dogKilled: Sound? = newSoundSafe("sounds/dog_killed.mp3")
    private val krusaSpawn: Sound? = newSoundSafe("sounds/krusa_spawn.mp3")
    private val krusaAttack: Sound? = newSoundSafe("sounds/krusa_agr.mp3")
    private val krusaKilled: Sound? = newSoundSafe("sounds/krusa_killed.mp3")
    private val banditSpawnNotif: Sound? = newSoundSafe("sounds/spawnnotif.mp3")
    private val banditAgr: Sound? = newSoundSafe("sounds/bandit_agr.mp3")
    private val banditKilled: Sound? = newSoundSafe("sounds/bandit_killed.mp3")
    private val banditBattle1: Sound? = newSoundSafe("sounds/bandit_battle1.mp3")
    private val banditBattle2: Sound? = newSoundSafe("sounds/bandit_battle2.mp3")
    private val defaultShot: Sound? = newSoundSafe("sounds/vistrel.mp3")
    private val shotCache = HashMap<String, Sound>()
    private val defaultReload: Sound? = newSoundSafe("sounds/reload.mp3")
    private val reloadCache = HashMap<String, Sound>()
    private val click: Sound? = newSoundSafe("sounds/click.mp3")
    private val mobSoundCache = HashMap<String, Sound>()
    private val walkingLoop: Sound? = newSoundSafe("sounds/walking.mp3")
    /**
     * Loaded as a second Sound from the same file as walkingLoop, because Sound.stop() with no id
     * stops every instance of that Sound. Keeping them separate stops stopWalking from cutting off
     * remote footsteps.
     */
    private val footstepClip: Sound? = newSoundSafe("sounds/walking.mp3")
    private var walkingLoopSoundId: Long = -1L
    /**
     * null means no walking loop; otherwise it records whether the loop runs at the faster run
     * pitch.
     */
    private var walkingLoopIsRun: Boolean? = null
    private val questStart: Sound? = newSoundSafe("sounds/startquest.mp3")
    private val questEnd: Sound? = newSoundSafe("sounds/endquest.mp3")
    private val takeItem: Sound? = newSoundSafe("sounds/take.mp3")
    private val openInventory: Sound? = newSoundSafe("sounds/openinv.mp3")
    private val closeInventory: Sound? = newSoundSafe("sounds/closeinv.mp3")

    /**
     * Lazily resolved by worldNotificationsSound. It stays null and is looked up again on each
     * call if no candidate exists.
     */
    private var worldNotifications: Sound? = null
    /**
     * Publicly writable, which is why spatialVolumePan checks these values for NaN and infinity
     * again instead of relying on the setter.
     */
    var listenerWorldX: Float = 0f
    var listenerWorldY: Float = 0f

    fun soundOn() {
        sfxEnabled = true
    }

    fun soundOff() {
        // Turns effects off through the setter, which already stops the loops, and also stops all
        // music immediately. musicEnabled itself is not changed.
        sfxEnabled = false
        stopAllSfxLoops()
        stopAllMusic(immediate = true)
    }

    /** Позиция «слуха» для позиционного звука (игрок). */
    fun setListenerWorldPosition(x: Float, y: Float) {
        // A non-finite coordinate is dropped and the last valid listener position is kept, so one
        // bad frame cannot silence positional audio.
        if (x.isInfinite() || x.isNaN() || y.isInfinite() || y.isNaN()) return
        listenerWorldX = x
        listenerWorldY = y
    }

    /**
     * Returns (audible, volume, pan). Any non-finite input, a non-positive range, or a source at
     * or beyond maxDist gives false, and callers then skip playback. Example with base 0.72,
     * listener at (0,0) and source at (570,0): dist 570, attenuation 1 - 570/1900 = 0.7, volume
     * 0.504, pan 570/1102 ≈ 0.52 to the right.
     */
    private fun spatialVolumePan(baseVolume: Float, px: Float, py: Float, maxDist: Float = SPATIAL_MAX_DIST): Triple<Boolean, Float, Float> {
        if (maxDist.isInfinite() || maxDist.isNaN() || maxDist <= 0f) return Triple(false, 0f, 0f)
        if (baseVolume.isInfinite() || baseVolume.isNaN()) return Triple(false, 0f, 0f)
        if (px.isInfinite() || px.isNaN() || py.isInfinite() || py.isNaN()) return Triple(false, 0f, 0f)
        if (listenerWorldX.isInfinite() || listenerWorldX.isNaN()) return Triple(false, 0f, 0f)
        if (listenerWorldY.isInfinite() || listenerWorldY.isNaN()) return Triple(false, 0f, 0f)
        val dx = px - listenerWorldX
        val dy = py - listenerWorldY
        // hypot is computed in double and narrowed back to float for the checks below.
        val dist = kotlin.math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
        if (dist.isInfinite() || dist.isNaN() || dist >= maxDist) return Triple(false, 0f, 0f)
        // The 0.06 floor keeps a source near the edge faintly audible. At dist 1850 the raw value
        // 0.026 is raised to 0.06 until the cutoff at 1900.
        val attenuation = (1f - dist / maxDist).coerceIn(0.06f, 1f)
        // The base volume is clamped to at least 0.05, so a caller passing 0 still gets 0.05 times
        // the attenuation.
        val vol = (baseVolume.coerceIn(0.05f, 1f) * attenuation)
        // Pan uses only the horizontal offset and reaches full left or right at 58% of maxDist,
        // which is 1102 units for the default range. A source straight above or below the listener
        // stays centered.
        val pan = (dx / (maxDist * 0.58f)).coerceIn(-1f, 1f)
        if (vol.isInfinite() || vol.isNaN() || pan.isInfinite() || pan.isNaN()) return Triple(false, 0f, 0f)
        return Triple(true, vol, pan)
    }

    /**
     * Any exception from the file lookup counts as "not present", so callers fall back or return
     * null instead of crashing.
     */
    private fun internalExists(path: String): Boolean = try {
        Gdx.files.internal(path).exists()
    } catch (_: Exception) {
        false
    }

    /**
     * Uses primary if it exists, otherwise fallback, otherwise null. The Music it returns does not
     * loop; callers set isLooping themselves.
     */
    private fun newMusicSafe(primary: String, fallback: String): Music? {
        val chosen = when {
            internalExists(primary) -> primary
            internalExists(fallback) -> fallback
            else -> return null
        }
        return Gdx.audio.newMusic(Gdx.files.internal(chosen))
    }

    /**
     * The sfx setter and soundOff call this. Each stop method it calls also works when its sound
     * failed to load.
     */
    private fun stopAllSfxLoops() {
        stopRain()
        stopVibros1Loop()
        stopAllImpulsIdle()
        stopRadiomiter()
        stopAnoFire()
        stopGuitarLoop()
    }

    /**
     * Returns null for a missing file so that callers can chain fallbacks with ?: and play calls
     * can use ?. on the result.
     */
    private fun newSoundSafe(path: String): Sound? {
        if (!internalExists(path)) return null
        return Gdx.audio.newSound(Gdx.files.internal(path))
    }

    private const val ANGAR_X = 1530f
    private const val ANGAR_Y = 1820f
    private const val ANGAR_FULL_DIST = 350f
    private const val ANGAR_MAX_DIST = 2300f
    /**
     * Location-track state that updateLocationAudio and stopAllMusic reset to 0.
     */
    private var angarProx: Float = 0f
    private const val ANGAR_VOLUME = 0.85f
    private const val BAR_VOLUME = 0.22f
    private const val AMBIENT_VOLUME = 0.33f

    /**
     * Дорожки локаций (ангар/бар) отключены.
     */
    private const val LOCATION_TRACKS_ENABLED = false

    private var angarMusic: Music? = null
    private var barMusic: Music? = null

    private var barVol: Float = 0f
    private var menuMusic: Music? = null
    private var ambientDay: Music? = null
    private var ambientNight: Music? = null
    private var isNightMode: Boolean = false
    private var currentMusic: Music? = null

    /**
     * Crossfade state: fadeFrom ramps down from fadeFromStartVol and fadeTo ramps up to
     * fadeToTargetVol over fadeDuration. A fadeDuration of 0 or less means no fade is active.
     */
    private var fadeFrom: Music? = null
    private var fadeTo: Music? = null
    private var fadeTime: Float = 0f
    private var fadeDuration: Float = 0f
    private var fadeFromStartVol: Float = 0f
    private var fadeToTargetVol: Float = 0f

    /** Дальность слышимости позиционных звуков. */
    const val SPATIAL_MAX_DIST = 1900f

    /** Дальность слышимости шагов других игроков. */
    private const val REMOTE_FOOTSTEP_MAX_DIST = 210f

    /**
     * The menu track is created once, looping, with fonmusic.mp3 as a fallback. A later call while
     * it already plays as currentMusic does nothing.
     */
    fun startMenuMusic() {
        if (!musicEnabled) return
        if (menuMusic == null) {
            menuMusic = newMusicSafe("sounds/menu_music.mp3", "sounds/fonmusic.mp3")?.apply {
                isLooping = true
            }
        }
        val music = menuMusic ?: return

        if (currentMusic == music && music.isPlaying) return

        // All other music is stopped first, so the menu track starts alone at 0.40 volume.
        stopAllMusic(immediate = true)
        currentMusic = music
        music.volume = 0.40f
        music.play()
    }

    fun fadeMenuToGameAmbient() {
        // While the menu track is playing, it keeps playing and fades out as the ambient track
        // fades in from silence.
        val menu = menuMusic
        // The crossfade path runs only when music is on and the menu track is both playing and
        // current. The ambient track for the current day or night mode then fades in to 0.60 over
        // 1.2 s while the menu fades out.
        if (musicEnabled && menu != null && menu.isPlaying && currentMusic == menu) {
            loadAmbientTracks()
            val ambient = getCurrentAmbientMusic()
            // If ambient is already playing, this path is skipped and control falls through to the
            // generic path below.
            if (ambient != null && !ambient.isPlaying) {
                fadeToMusic(from = menu, to = ambient, duration = 1.2f, toVolume = 0.60f)
                currentMusic = ambient
                return
            }
        }
        // Generic path: startGameAmbient stops all music and starts ambient at AMBIENT_VOLUME.
        // Then fadeToMusic arms a ramp that update uses to drive the ambient volume from 0 up to
        // 0.60.
        startGameAmbient(force = false)
        fadeToMusic(from = menuMusic, to = getCurrentAmbientMusic(), duration = 1.2f, toVolume = 0.60f)
    }

    /**
     * With force = false, an ambient track that is already current and playing is left alone.
     * force = true restarts it from a full stop.
     */
    fun startGameAmbient(force: Boolean) {
        if (!musicEnabled) return
        loadAmbientTracks()
        val music = getCurrentAmbientMusic() ?: return
        if (!force && currentMusic == music && music.isPlaying) return

        stopAllMusic(immediate = true)
        currentMusic = music
        music.volume = AMBIENT_VOLUME
        music.play()
    }

    /**
     * Each track is created only once. The night track falls back to ambient_day.mp3, and the day
     * track falls back to fonmusic.mp3.
     */
    private fun loadAmbientTracks() {
        if (ambientDay == null) {
            ambientDay = newMusicSafe("sounds/ambient_day.mp3", "sounds/fonmusic.mp3")?.apply {
                isLooping = true
            }
        }
        if (ambientNight == null) {
            ambientNight = newMusicSafe("sounds/ambient_night.mp3", "sounds/ambient_day.mp3")?.apply {
                isLooping = true
            }
        }
    }

    private fun getCurrentAmbientMusic(): Music? = if (isNightMode) ambientNight else ambientDay

    /**
     * The mode flag is stored even when music is off, so a later startGameAmbient picks the
     * correct track. A crossfade happens only when some music is current and differs from the new
     * ambient track.
     */
    fun setNightMode(night: Boolean) {
        if (night == isNightMode) return
        isNightMode = night
        if (!musicEnabled) return
        val from = currentMusic
        val to = getCurrentAmbientMusic()
        if (from == null || to == null || from == to) return
        if (!to.isPlaying) {
            // The target track starts silent so the fade below can raise it. fadeToMusic would do
            // the same if it were not already playing.
            to.volume = 0f
            to.play()
        }
        // Кросс-фейд, чтобы смена день/ночь была плавной
        fadeToMusic(from, to, duration = 1.0f, toVolume = 0.30f)
        currentMusic = to
    }

    /**
     * immediate = true stops or pauses every track and clears the fade state. false arms a 0.8 s
     * fade-out of currentMusic, which update pauses once the fade ends.
     */
    fun stopAllMusic(immediate: Boolean) {
        if (immediate) {
            menuMusic?.stop()
            angarMusic?.pause()
            barMusic?.pause()
            angarProx = 0f
            barVol = 0f
            ambientDay?.stop()
            ambientNight?.stop()
            currentMusic = null
            fadeFrom = null
            fadeTo = null
            fadeTime = 0f
            fadeDuration = 0f
        } else {
            fadeToMusic(from = currentMusic, to = null, duration = 0.8f, toVolume = 0f)
        }
    }

    /**
     * Only arms the fade; the volumes change in update. Duration is at least 0.01 s, so the
     * division in update never uses 0. The start volume is read from the outgoing track now, so a
     * track that was at 0.33 fades from 0.33.
     */
    private fun fadeToMusic(from: Music?, to: Music?, duration: Float, toVolume: Float) {
        fadeFrom = from
        fadeTo = to
        fadeTime = 0f
        fadeDuration = duration.coerceAtLeast(0.01f)
        fadeFromStartVol = from?.volume ?: 0f
        fadeToTargetVol = toVolume
        if (to != null && !to.isPlaying) {
            to.volume = 0f
            to.play()
        }
    }

    /**
     * Runs every frame from update. With location tracks disabled it pauses the location tracks if
     * they exist and zeroes their levels.
     */
    private fun updateLocationAudio(delta: Float) {
        if (LOCATION_TRACKS_ENABLED) return
        angarMusic?.let { if (it.isPlaying) it.pause() }
        barMusic?.let { if (it.isPlaying) it.pause() }
        angarProx = 0f
        barVol = 0f
    }

    /** Вызывать каждый кадр для обновления fade и локальных эффектов. */
    fun update(delta: Float) {
        // Звук гитары следует за владельцем-игроком каждый кадр
        refreshGuitarLoopSpatialNow()

        updateLocationAudio(delta)
        // Fade math below runs only while a fade is armed. Example: start volume 0.4, target 0.6,
        // duration 1.2 s. After 0.6 s t = 0.5, so the old track is at 0.2 and the new track at
        // 0.3.
        if (fadeDuration <= 0f) return
        fadeTime += delta
        val t = (fadeTime / fadeDuration).coerceIn(0f, 1f)
        fadeFrom?.let { from ->
            val v = (fadeFromStartVol * (1f - t)).coerceIn(0f, 1f)
            from.volume = v
            // The outgoing track is paused, not stopped, once it is nearly silent or the fade
            // ends. A paused track keeps its playback position.
            if (t >= 1f || v <= 0.001f) {
                from.pause()
                from.volume = 0f
            }
        }
        fadeTo?.let { to ->
            to.volume = (fadeToTargetVol * t).coerceIn(0f, 1f)
        }
        // When the fade completes, it clears itself so later frames skip this block.
        if (t >= 1f) {
            fadeFrom = null
            fadeTo = null
            fadeDuration = 0f
        }
    }

    // ---------- DOJD -----------
    fun playRain() {
        // Full intensity gives the maximum rain volume of 0.55.
        updateRainVolume(1.0f)
    }
    fun stopRain() {
        updateRainVolume(0.0f)
    }
    /** Громкость дождя от интенсивности (0..1)*/
    fun updateRainVolume(intensity: Float) {
        if (!sfxEnabled) {
            stopRainLoop()
            return
        }
        val sound = rain ?: return
        val vol = (0.55f * intensity).coerceIn(0f, 0.55f)
        if (vol <= 0.02f) {
            stopRainLoop()
            return
        }
        if (rainPlayingId == -1L) {
            rainPlayingId = sound.loop(0.0f)
        }
        sound.setVolume(rainPlayingId, vol)
    }

    /**
     * Without a known id, stops every instance of the rain sound.
     */
    private fun stopRainLoop() {
        val sound = rain ?: return
        val id = rainPlayingId
        if (id != -1L) {
            sound.stop(id)
            rainPlayingId = -1L
        } else {
            sound.stop()
        }
    }

    private var guitarMedicMusic: Music? = null
    private var guitarMedicPlaying: Boolean = false
    /**
     * Loads the medic guitar track on first use and caches it, looping. It returns null while the
     * file is missing and checks again on the next call.
     */
    private fun medicMusic(): Music? {
        guitarMedicMusic?.let { return it }
        if (!internalExists("sounds/guitar_medic.mp3")) return null
        val m = Gdx.audio.newMusic(Gdx.files.internal("sounds/guitar_medic.mp3"))
        m.isLooping = true
        guitarMedicMusic = m
        return m
    }

    /**
     * Stops the tracked loop by id and then every instance of each guitar variant and the medic
     * track, then clears the owner and active state. After this, refreshGuitarLoopSpatialNow and
     * syncGuitarLoopWorldSource do nothing.
     */
    fun stopGuitarLoop() {
        val activeId = guitarLoopActiveId
        if (activeId != -1L) {
            guitarLoopActiveSound?.stop(activeId)
        }
        guitar1?.stop(); guitar2?.stop(); guitar3?.stop(); guitar4?.stop()
        guitarMedicMusic?.stop()
        guitarMedicPlaying = false
        guitarLoopActiveId = -1L
        guitarLoopActiveSound = null
        guitarLoopOwnerPlayerId = -1
    }

    /**
     * Only one guitar plays at a time. Ids starting with device_guitar_medic go to the streamed
     * medic track, the four fixed ids map to the four clips, and any other id plays nothing.
     */
    fun playGuitarAt(guitarId: String, worldX: Float, worldY: Float, ownerPlayerId: Int) {
        if (!sfxEnabled) return
        if (guitarId.startsWith("device_guitar_medic")) {
            playMedicGuitarAt(guitarId, worldX, worldY, ownerPlayerId)
            return
        }
        val sound = when (guitarId) {
            "device_guitar" -> guitar1
            "device_guitar_1" -> guitar2
            "device_guitar_2" -> guitar3
            "device_guitar_3" -> guitar4
            else -> null
        } ?: return
        // Audibility is checked before the current guitar is stopped, so a request from out of
        // range leaves an already playing guitar running.
        val (ok, v, pan) = spatialVolumePan(0.72f, worldX, worldY)
        if (!ok) return

        stopGuitarLoop()
        guitarLoopWorldX = worldX
        guitarLoopWorldY = worldY
        guitarLoopOwnerPlayerId = ownerPlayerId
        guitarLoopActiveSound = sound
        guitarLoopActiveId = sound.loop(v, 1f, pan)
    }

    private fun playMedicGuitarAt(guitarId: String, worldX: Float, worldY: Float, ownerPlayerId: Int) {
        val (ok, v, pan) = spatialVolumePan(0.72f, worldX, worldY)
        if (!ok) return

        val m = medicMusic() ?: return
        stopGuitarLoop()
        guitarLoopWorldX = worldX
        guitarLoopWorldY = worldY
        guitarLoopOwnerPlayerId = ownerPlayerId
        // The playback start in seconds comes from the text after the first colon.
        // "device_guitar_medic:42" gives 42, and no colon or non-numeric text gives 0.
        val posSec = guitarId.substringAfter(':', "0").toIntOrNull() ?: 0
        m.volume = v.coerceIn(0f, 1f)
        m.setPan(pan, v.coerceIn(0f, 1f))
        m.play()
        // The position is set after play() starts the track. A value of 0 leaves it playing from
        // the start.
        if (posSec > 0) m.position = posSec.toFloat()
        guitarMedicPlaying = true
    }

    /**
     * Position updates from any player other than the owner are ignored, and so are updates while
     * no guitar is playing.
     */
    fun syncGuitarLoopWorldSource(playerId: Int, worldX: Float, worldY: Float) {
        if (playerId != guitarLoopOwnerPlayerId) return
        if (guitarLoopActiveId == -1L && !guitarMedicPlaying) return
        guitarLoopWorldX = worldX
        guitarLoopWorldY = worldY
    }

    /**
     * Called from update every frame. It stops the guitar once the moving source is out of range
     * or effectively silent; otherwise it reapplies pan and volume for the medic track or the
     * looping clip.
     */
    private fun refreshGuitarLoopSpatialNow() {
        if (guitarMedicPlaying) {
            val m = guitarMedicMusic ?: return
            val (ok, v, pan) = spatialVolumePan(0.72f, guitarLoopWorldX, guitarLoopWorldY)
            if (!ok || v <= 0.001f) {
                stopGuitarLoop()
                return
            }
            m.setPan(pan, v.coerceIn(0f, 1f))
            return
        }
        val sound = guitarLoopActiveSound ?: return
        val id = guitarLoopActiveId
        if (id == -1L) return
        val (ok, v, pan) = spatialVolumePan(0.72f, guitarLoopWorldX, guitarLoopWorldY)
        if (!ok || v <= 0.001f) {
            stopGuitarLoop()
            return
        }
        sound.setPan(id, pan, v.coerceIn(0f, 1f))
    }
    /**
     * Звук рации
     * Если уже играет, то не запускаем второй раз
     */
    var isplayrad: Boolean = false
        private set

    fun playRadiomiter(volume: Float = 0.8f) {
        if (!sfxEnabled) return
        val sound = radiomiter ?: return
        // A second call while the loop runs is ignored. If the stored id is -1L, a call starts a
        // new loop even when the flag is set.
        if (isplayrad && radiomiterId != -1L) return

        isplayrad = true
        radiomiterId = sound.loop(volume.coerceIn(0.05f, 1f))
    }

    /**
     * With no sound, only the state is reset. Without an id, every instance of the sound is
     * stopped.
     */
    fun stopRadiomiter() {
        val sound = radiomiter
        if (sound == null) {
            isplayrad = false
            radiomiterId = -1L
            return
        }
        if (radiomiterId != -1L) sound.stop(radiomiterId) else sound.stop()
        radiomiterId = -1L
        isplayrad = false
    }
    /**
     * Электричество - не зациклен
     */
    fun playElectra(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled) return
        val sound = electra ?: return
        // The volume and pan are fixed when the clip starts and do not follow the source
        // afterward.
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }
    /**
     * Пожар (аномалия)
     */
    fun playAnoFire(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled) return
        val sound = anoFire ?: return
        // Any previous fire instance is stopped before a new one starts, so at most one is
        // tracked. It is stopped even when the new position turns out to be out of range.
        stopAnoFire()
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        // This uses a single play, not a loop, so the stored id only lets stopAnoFire cut the clip
        // short.
        anoFireSoundId = sound.play(v, 1f, pan)
    }

    fun stopAnoFire() {
        val sound = anoFire
        if (sound == null) {
            anoFireSoundId = -1L
            return
        }
        if (anoFireSoundId != -1L) {
            sound.stop(anoFireSoundId)
            anoFireSoundId = -1L
        } else {
            sound.stop()
        }
    }
    /**
     * Лужа (аномалия)
     */
    fun playAnoLuzha(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled) return
        val sound = anoLuzha ?: return
        // Same pattern as fire: the previous puddle instance is stopped, then the new one plays if
        // it is in range.
        stopAnoLuzha()
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        anoLuzhaSoundId = sound.play(v, 1f, pan)
    }

    fun stopAnoLuzha() {
        val sound = anoLuzha
        if (sound == null) {
            anoLuzhaSoundId = -1L
            return
        }
        if (anoLuzhaSoundId != -1L) {
            sound.stop(anoLuzhaSoundId)
            anoLuzhaSoundId = -1L
        } else {
            sound.stop()
        }
    }
    /**
     * Вибросы — запись (не зациклен)
     */
    fun playRecVibros(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        // Not positional: it plays at the clamped volume without any distance check.
        recVibros?.play(volume.coerceIn(0.05f, 1f))
    }
    /**
     * Вибросы — петля
     */
    fun startVibros1Loop(volume: Float = 0.55f) {
        if (!sfxEnabled) return
        val sound = vibros1 ?: return
        // An existing loop is left as it is; the volume of a running loop is not changed.
        if (vibros1LoopId != -1L) return
        vibros1LoopId = sound.loop(volume.coerceIn(0.05f, 1f))
    }

    fun stopVibros1Loop() {
        val sound = vibros1
        if (sound == null) {
            vibros1LoopId = -1L
            return
        }
        if (vibros1LoopId != -1L) {
            sound.stop(vibros1LoopId)
            vibros1LoopId = -1L
        } else {
            sound.stop()
        }
    }

    /**
     * Случайный звук «грома».
     */
    fun playRandomGrom(volume: Float = 0.85f) {
        if (!sfxEnabled) return
        // Picks one of the loaded thunder clips uniformly at random. An empty list means none of
        // the files existed.
        if (gromSounds.isEmpty()) return
        val index = Random.nextInt(gromSounds.size)
        gromSounds[index].play(volume.coerceIn(0.05f, 1f))
    }

    /** То же, что [playRandomGrom]. */
    fun playRandomFaunaGrom(volume: Float = 0.45f) {
        // The only difference is the default volume: 0.45 instead of 0.85.
        playRandomGrom(volume)
    }

    /** Пуш / уведомление */
    fun playPdaNotification(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        pdaNotification?.play(volume.coerceIn(0.05f, 1f))
    }

    /**
     * Candidates in order: world_notifications.mp3, then .ogg, then the PDA notification sound.
     * The first non-null one is cached.
     */
    private fun worldNotificationsSound(): Sound? {
        if (worldNotifications != null) return worldNotifications
        worldNotifications = newSoundSafe("sounds/world_notifications.mp3")
            ?: newSoundSafe("sounds/world_notifications.ogg")
            ?: pdaNotification
        return worldNotifications
    }

    /** Мировое уведомление: sounds/world_notifications.mp3|.ogg, иначе [playPdaNotification]. */
    fun playWorldNotification(volume: Float = 0.85f) {
        if (!sfxEnabled) return
        val v = volume.coerceIn(0.05f, 1f)
        val s = worldNotificationsSound()
        if (s != null) {
            s.play(v)
        } else {
            // This branch runs only when every candidate was null, including pdaNotification.
            playPdaNotification(v)
        }
    }

    /**
     * The loop is keyed by anomaly id, and a second start for the same id is ignored. An
     * out-of-range start is not recorded, so a later call can start it. Pan and volume stay fixed
     * after the start.
     */
    fun startImpulsIdle(anomalyId: Int, volume: Float, worldX: Float, worldY: Float) {
        if (!sfxEnabled) return
        val sound = impulsIdleSound ?: return
        if (impulsIdleLoopByAnomalyId.containsKey(anomalyId)) return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        impulsIdleLoopByAnomalyId[anomalyId] = sound.loop(v, 1f, pan)
    }

    fun stopImpulsIdle(anomalyId: Int) {
        val sound = impulsIdleSound
        if (sound == null) {
            impulsIdleLoopByAnomalyId.remove(anomalyId)
            return
        }
        // An unknown id does nothing. remove() both fetches the handle and clears the entry.
        val handle = impulsIdleLoopByAnomalyId.remove(anomalyId) ?: return
        sound.stop(handle)
    }

    fun stopAllImpulsIdle() {
        val sound = impulsIdleSound
        if (sound == null) {
            impulsIdleLoopByAnomalyId.clear()
            return
        }
        // Each tracked handle is stopped and then the map is emptied.
        impulsIdleLoopByAnomalyId.values.forEach { sound.stop(it) }
        impulsIdleLoopByAnomalyId.clear()
    }

    /**
     * impulse — простой удар/импульс
     */
    fun playImpulse1(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled) return
        val sound = impulse1 ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }
    /**
     * impulse2 — второй вариант импульса
     */
    fun playImpulse2(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled) return
        val sound = impulse2 ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }
    /** Удары/ранение игрока — случайный из [playerDieSounds]. */
    fun playRandomPlayerDie(worldX: Float, worldY: Float, volume: Float = 1.0f) {
        if (!sfxEnabled || playerDieSounds.isEmpty()) return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        // Picks a uniformly random clip from the player_die2 to player_die8 files that loaded.
        val index = Random.nextInt(playerDieSounds.size)
        playerDieSounds[index].play(v, 1f, pan)
    }
    /**
     * Звук при смерти игрока
     */
    fun playDeath(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        // Not positional: the volume is not clamped and no distance check is made.
        death?.play(volume)
    }
    // Звуки мобов
    fun playKabanAggro(worldX: Float, worldY: Float, volume: Float = 0.75f) {
        if (!sfxEnabled) return
        val sound = agrKaban ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /** Смерть кабана — случайный из [killKabanSounds] (`killkaban1`…`killkaban4.mp3`). */
    fun playRandomKabanKill(worldX: Float, worldY: Float, volume: Float = 0.8f) {
        if (!sfxEnabled || killKabanSounds.isEmpty()) return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        // A random kill clip from those that loaded plays at the shared spatial volume and pan.
        killKabanSounds[Random.nextInt(killKabanSounds.size)].play(v, 1f, pan)
    }

    fun playZombieAgr(worldX: Float, worldY: Float, volume: Float = 0.65f) {
        if (!sfxEnabled) return
        val sound = zombieAgr ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playZombieKilled(worldX: Float, worldY: Float, volume: Float = 0.75f) {
        if (!sfxEnabled) return
        val sound = zombieKilled ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playDogAttack(worldX: Float, worldY: Float, volume: Float = 0.72f) {
        if (!sfxEnabled) return
        val sound = dogAttack ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playDogKilled(worldX: Float, worldY: Float, volume: Float = 0.78f) {
        if (!sfxEnabled) return
        val sound = dogKilled ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playKrusaSpawn(worldX: Float, worldY: Float, volume: Float = 0.5f) {
        if (!sfxEnabled) return
        val sound = krusaSpawn ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playKrusaAttack(worldX: Float, worldY: Float, volume: Float = 0.72f) {
        if (!sfxEnabled) return
        val sound = krusaAttack ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playKrusaKilled(worldX: Float, worldY: Float, volume: Float = 0.78f) {
        if (!sfxEnabled) return
        val sound = krusaKilled ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /**
     * Короткие пробки bandit_battle1, bandit_battle2: на Android выключены, на desktop играют.
     */
    private fun allowBanditBattleBarkSounds(): Boolean =
        Gdx.app.type != Application.ApplicationType.Android

    fun playBanditSpawnNotif(worldX: Float, worldY: Float, volume: Float = 0.55f) {
        if (!sfxEnabled) return
        val sound = banditSpawnNotif ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playBanditAggro(worldX: Float, worldY: Float, volume: Float = 0.7f) {
        if (!sfxEnabled) return
        val sound = banditAgr ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    fun playBanditKilled(worldX: Float, worldY: Float, volume: Float = 0.78f) {
        if (!sfxEnabled) return
        val sound = banditKilled ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /** Случайная короткая пробка bandit_battle1 или bandit_battle2 (моб «бандит»). */
    fun playRandomBanditBattle(worldX: Float, worldY: Float, volume: Float = 0.58f) {
        if (!sfxEnabled || !allowBanditBattleBarkSounds()) return
        // Each clip is picked with 50% chance. If the picked one is missing, the other is used,
        // and the call returns if both are missing.
        val sound = when {
            kotlin.random.Random.nextBoolean() -> banditBattle1 ?: banditBattle2
            else -> banditBattle2 ?: banditBattle1
        } ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /** Сначала `shot_<itemId>`, если нет — fallback по типу ствола (pistol → weapon_pistolet_1 и т.п.), затем default. */
    private fun shotPathKeys(itemIdOrGunType: String?): List<String> {
        if (itemIdOrGunType.isNullOrBlank()) return emptyList()
        val gunFallback = when (itemIdOrGunType) {
            "pistol" -> "weapon_pistolet_1"
            "machine_gun" -> "weapon_avtomat_2"
            "shotgun" -> "weapon_toz"
            else -> null
        }
        return if (gunFallback != null && gunFallback != itemIdOrGunType) {
            listOf(itemIdOrGunType, gunFallback)
        } else {
            listOf(itemIdOrGunType)
        }
    }

    /**
     * Файл `shot_<itemId>.mp3` в `sounds/`. Если нет — встроенный «выстрел» (не перезаряд).
     */
    fun playShot(itemIdOrGunType: String?, worldX: Float, worldY: Float, baseVolume: Float = 1.0f) {
        if (!sfxEnabled) return
        val keys = shotPathKeys(itemIdOrGunType)
        // Distance is checked before any lookup, so an inaudible shot never loads a file.
        val (ok, v, pan) = spatialVolumePan(baseVolume, worldX, worldY)
        if (!ok) return
        if (keys.isEmpty()) {
            defaultShot?.play(v, 1f, pan)
            return
        }
        // Loads sounds/shot_<key>.mp3 for the first key that has a file and caches it by key.
        // Missing files are not cached and are checked again on every shot.
        val sound = keys.firstNotNullOfOrNull { id ->
            shotCache[id] ?: newSoundSafe("sounds/shot_$id.mp3")?.also { shotCache[id] = it }
        } ?: defaultShot
        sound?.play(v, 1f, pan)
    }

    fun playReload(itemIdOrGunType: String?, worldX: Float, worldY: Float, baseVolume: Float = 1.0f) {
        if (!sfxEnabled) return
        val (ok, v, pan) = spatialVolumePan(baseVolume, worldX, worldY)
        if (!ok) return
        val key = itemIdOrGunType.orEmpty()
        // A blank or null id goes straight to the default reload. Otherwise reload_<id>.mp3 is
        // loaded and cached, and the default is used if it is missing.
        val sound = when {
            key.isBlank() -> null
            else -> reloadCache[key]
                ?: newSoundSafe("sounds/reload_$key.mp3")?.also { reloadCache[key] = it }
        } ?: defaultReload
        sound?.play(v, 1f, pan)
    }

    fun playClick(volume: Float = 0.6f) {
        if (!sfxEnabled) return
        click?.play(volume.coerceIn(0.05f, 1f))
    }

    /**
     * Cached by "<type>_<suffix>". For dog, matched ignoring case, only the spawn suffix maps to a
     * file (dog_spawn.mp3), and every other suffix gives null. Missing files are not cached, so
     * each call checks for them again.
     */
    private fun mobSound(type: String, suffix: String): Sound? {
        val key = "${type}_$suffix"
        mobSoundCache[key]?.let { return it }
        val path = when {
            // собака: есть только звук спавна
            type.equals("dog", ignoreCase = true) && suffix == "spawn" -> "sounds/dog_spawn.mp3"
            type.equals("dog", ignoreCase = true) -> null
            else -> "sounds/mob_${type}_$suffix.mp3"
        } ?: return null
        if (!internalExists(path)) return null
        val sound = Gdx.audio.newSound(Gdx.files.internal(path))
        mobSoundCache[key] = sound
        return sound
    }

    /** Звук спавна моба: `mob_<type>_spawn.mp3`. Тихий по умолчанию. */
    fun playMobSpawn(mobType: String, worldX: Float, worldY: Float, volume: Float = 0.5f) {
        if (!sfxEnabled) return
        val sound = mobSound(mobType, "spawn") ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /** Звук агра моба: `mob_<type>_aggro.mp3`. Тихий по умолчанию. */
    fun playMobAggro(mobType: String, worldX: Float, worldY: Float, volume: Float = 0.5f) {
        if (!sfxEnabled) return
        val sound = mobSound(mobType, "aggro") ?: return
        val (ok, v, pan) = spatialVolumePan(volume, worldX, worldY)
        if (!ok) return
        sound.play(v, 1f, pan)
    }

    /**
     * Calling again with the same mode while the loop runs does nothing. Switching between walking
     * and running restarts the loop at pitch 1.3 for running or 1.0 for walking, at volume 0.25
     * and centered.
     */
    fun playWalking(isRun: Boolean = false) {
        if (!sfxEnabled) return
        val sound = walkingLoop ?: return
        val currentId = walkingLoopSoundId
        if (currentId != -1L && walkingLoopIsRun == isRun) return
        stopWalking()
        val speed = if (isRun) 1.3f else 1.0f
        walkingLoopSoundId = sound.loop(0.25f, speed, 0f)
        walkingLoopIsRun = isRun
    }

    fun stopWalking() {
        // Without a loaded sound this returns before clearing walkingLoopIsRun. Without an id it
        // stops every instance of the walking loop Sound.
        val sound = walkingLoop ?: return
        if (walkingLoopSoundId != -1L) {
            sound.stop(walkingLoopSoundId)
            walkingLoopSoundId = -1L
        } else {
            sound.stop()
        }
        walkingLoopIsRun = null
    }

    /** Короткий шаг других игроков (`walking.mp3`); отдельный Sound — не прерывает петлю `walking`. */
    fun playRemoteFootstepAt(worldX: Float, worldY: Float, isRun: Boolean) {
        if (!sfxEnabled) return
        val clip = footstepClip ?: return
        // Uses the short 210-unit range and ignores pan. Example: at a distance of 105 the
        // attenuation is 0.5, so the volume is 0.055 × 0.5 = 0.0275.
        val (ok, v, _) = spatialVolumePan(0.055f, worldX, worldY, REMOTE_FOOTSTEP_MAX_DIST)
        if (!ok) return
        // Plays centered, at pitch 1.3 when running to match the local walking loop.
        clip.play(v, if (isRun) 1.3f else 1.0f, 0f)
    }

    fun playQuestStart(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        // The quest, pickup and inventory cues below are not positional. Each clamps its volume to
        // 0.05..1 and plays once.
        questStart?.play(volume.coerceIn(0.05f, 1f))
    }

    fun playQuestEnd(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        questEnd?.play(volume.coerceIn(0.05f, 1f))
    }

    fun playTake(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        takeItem?.play(volume.coerceIn(0.05f, 1f))
    }

    fun playOpenInventory(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        openInventory?.play(volume.coerceIn(0.05f, 1f))
    }

    fun playCloseInventory(volume: Float = 1.0f) {
        if (!sfxEnabled) return
        closeInventory?.play(volume.coerceIn(0.05f, 1f))
    }
}
