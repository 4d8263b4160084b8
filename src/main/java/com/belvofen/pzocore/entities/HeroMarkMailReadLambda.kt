package com.belvofen.pzocore.entities

import com.belvofen.binco.BincoInterface

/** Пустой обработчик для markMailRead */
internal val HeroMarkMailReadLambda = { it: BincoInterface -> }
