package com.belvofen.binco

import java.nio.ByteBuffer

object DecodeUtils {
    class Counter(private var value: Int = 0) {
        fun get(): Int = value

        fun add(n: Int): Counter {
            value += n
            return this
        }
    }

    fun intToBin(value: Int): ByteArray = ByteBuffer.allocate(4).putInt(value).array()

    fun shortToBin(value: Short): ByteArray = ByteBuffer.allocate(2).putShort(value).array()

    fun longToBin(value: Long): ByteArray = ByteBuffer.allocate(8).putLong(value).array()

    fun floatToBin(value: Float): ByteArray = ByteBuffer.allocate(4).putFloat(value).array()

    fun doubleToBin(value: Double): ByteArray = ByteBuffer.allocate(8).putDouble(value).array()

    fun boolToBin(value: Boolean): ByteArray = byteArrayOf(if (value) 1 else 0)

    fun stringToBin(value: String): ByteArray {
        val bytes = value.toByteArray(Charsets.UTF_8)
        return intToBin(bytes.size) + bytes
    }

    private fun take(arr: ByteArray, offset: Counter, n: Int): ByteBuffer {
        val start = offset.get()
        if (n < 0 || start + n > arr.size) throw Exception("Not enough data")
        offset.add(n)
        return ByteBuffer.wrap(arr, start, n)
    }

    fun binToInt(arr: ByteArray, offset: Counter): Int = take(arr, offset, 4).int

    fun binToShort(arr: ByteArray, offset: Counter): Short = take(arr, offset, 2).short

    fun binToLong(arr: ByteArray, offset: Counter): Long = take(arr, offset, 8).long

    fun binToFloat(arr: ByteArray, offset: Counter): Float = take(arr, offset, 4).float

    fun binToDouble(arr: ByteArray, offset: Counter): Double = take(arr, offset, 8).double

    fun binToBool(arr: ByteArray, offset: Counter): Boolean = take(arr, offset, 1).get() != 0.toByte()

    fun binToString(arr: ByteArray, offset: Counter): String {
        val size = binToInt(arr, offset)
        val start = offset.get()
        take(arr, offset, size)
        return String(arr, start, size, Charsets.UTF_8)
    }
}
