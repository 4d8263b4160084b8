package com.belvofen.pzocore.entities

import com.belvofen.binco.BincoInterface

/** Пустой обработчик для deleteMail */
internal val HeroDeleteMailLambda = { it: BincoInterface -> }
