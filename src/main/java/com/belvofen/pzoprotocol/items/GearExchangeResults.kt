package com.belvofen.pzoprotocol.items

/**
 * Codes start at 1 and carry no zero value; these numbers are the ones that travel in
 * GearExchangeResponseBin.resultCode.
 */
object GearExchangeResults {

    /**
     * Успех
     */
    const val SUCCESS = 1

    /**
     * Ошибка
     */
    const val FAIL = 2

    /**
     * Слот заблокирован
     */
    const val LOCKED = 3

    /**
     * На слоте уже получали экипировку
     */
    const val ALREADY_DONE = 4

    /**
     * Не хватает ресурсов
     * */
    const val NO_RESOURCES = 5

    /**
     * Нет свободного места в инвентаре
     */
    const val NO_SPACE = 6

    /**
     * Игрок не находится на предназначенной для этого станции
     */
    const val NOT_AT_BENCH = 7

    /**
     * "Профурсеть", попытка получить звену уже одетым
     */
    const val ARMOR_EQUIPPED = 8

}
