package com.belvofen.pzocore.entities

import com.belvofen.pzoprotocol.items.ItemBin

/**
 * Описывает текущее состояние обмена между 2 игроками
 * @property id сам по себе
 * @property youProposedMoney количество золота, предложенное нами
 * @property youProposedDonat количество донатной валюты, предложенной нами = 0
 * @property youProposedItems предметы, предложенные нами
 * @property youSubmited бит, отражающий подтверждение обмена нами
 * @property hisProposedDonat количество донатной валюты, предложенной им = 0
 */
data class Exchange(
    val id: Int,
    var youProposedMoney: Int,
    var youProposedDonat: Int = 0,
    val youProposedItems: ArrayList<Int>,
    var youSubmited: Boolean,
    var hisProposedMoney: Int,
    var hisProposedDonat: Int = 0,
    val hisProposedItems: ArrayList<Int>,
    var hisSubmited: Boolean,
    val hisProposedBinItems: ArrayList<ItemBin> = arrayListOf()
)
