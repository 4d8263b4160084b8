package com.belvofen.pzocore.entities

import com.belvofen.binco.BincoInterface

/** Пустой обработчик для claimMail */
internal val HeroClaimMailLambda = { it: BincoInterface -> }
