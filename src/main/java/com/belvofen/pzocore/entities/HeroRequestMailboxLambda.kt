package com.belvofen.pzocore.entities

import com.belvofen.binco.BincoInterface

/** Пустой обработчик для requestMailbox */
internal val HeroRequestMailboxLambda = { it: BincoInterface -> }
