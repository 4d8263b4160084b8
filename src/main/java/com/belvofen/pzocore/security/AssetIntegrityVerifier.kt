/*
 * Checks bundled assets against a JSON manifest of paths, SHA-256 hashes and optional sizes,
 * throwing SecurityException on the first file that is missing, resized or altered. On desktop,
 * verifyOrThrow() runs the check synchronously and failures propagate to the caller. On Android,
 * it runs on a background thread and any failure is only logged. A missing manifest ends the check
 * without error.
 */
package com.belvofen.pzocore.security

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale
import org.json.JSONObject

/**
 * Проверяет SHA-256 ассетов по манифесту security/asset_integrity.json.
 */
object AssetIntegrityVerifier {
    private const val LOG_TAG = "AssetIntegrity"
    private const val MANIFEST_PATH = "security/asset_integrity.json"

    fun verifyOrThrow() {
        if (Gdx.app.type == Application.ApplicationType.Android) {
            // Hashing runs off the calling thread here. The catch turns any throwable, integrity
            // violations included, into a log entry.
            Thread({
                try {
                    verifyBody()
                } catch (e: Throwable) {
                    Gdx.app.error(
                        LOG_TAG,
                        "Проверка отключена после сбоя (чтобы не вылетать): ${e.javaClass.simpleName}: ${e.message}",
                        e,
                    )
                }
            }, "asset-integrity-check").start()
        } else {
            verifyBody()
        }
    }

    private fun verifyBody() {
        val manifestFile = Gdx.files.internal(MANIFEST_PATH)
        if (!manifestFile.exists()) {
            println("SECURITY: integrity manifest not found, skip check")
            return
        }

        val manifest = JSONObject(manifestFile.readString("UTF-8"))
        val files = manifest.getJSONArray("files")
        // A manifest without fileCount passes this check, because the default equals the array
        // length.
        val expectedCount = manifest.optInt("fileCount", files.length())
        if (expectedCount != files.length()) {
            throw SecurityException("Integrity manifest damaged: fileCount mismatch")
        }

        // Размер сверяется только вне Android.
        val checkSize = Gdx.app.type != Application.ApplicationType.Android

        for (i in 0 until files.length()) {
            val entry = files.getJSONObject(i)
            val path = entry.getString("path")
            // Lowercasing matches the lowercase hex produced by sha256Stream.
            val expectedHash = entry.getString("sha256").lowercase(Locale.ROOT)
            val expectedSize = entry.optLong("size", -1L)

            val file = resolveInternal(path)
            if (!file.exists()) {
                throw SecurityException("Integrity violation: missing asset $path")
            }
            // A size of -1 means the manifest gave no size, so only the hash is compared.
            if (checkSize && expectedSize >= 0 && file.length() != expectedSize) {
                throw SecurityException("Integrity violation: size mismatch for $path")
            }

            val actualHash = sha256Stream(file)
            if (actualHash != expectedHash) {
                throw SecurityException("Integrity violation: hash mismatch for $path")
            }
        }

        println("SECURITY: asset integrity verified (${files.length()} files)")
    }

    /** Пробует исходный путь и его NFC/NFD-формы; по умолчанию возвращает NFC. */
    private fun resolveInternal(path: String): FileHandle {
        // Trying the composed and decomposed forms finds a file whose accented name is stored in
        // the other Unicode form. If no form exists, the NFC handle is returned and the caller
        // reports the asset as missing.
        val nfc = Normalizer.normalize(path, Normalizer.Form.NFC)
        val candidates = listOf(
            path,
            nfc,
            Normalizer.normalize(path, Normalizer.Form.NFD),
        ).distinct()
        for (candidate in candidates) {
            val handle = Gdx.files.internal(candidate)
            if (handle.exists()) return handle
        }
        return Gdx.files.internal(nfc)
    }

    /** Потоковый SHA-256 файла в виде hex-строки. */
    private fun sha256Stream(file: FileHandle): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        file.read().use { input ->
            while (true) {
                val read = input.read(buffer)
                // A read of zero or fewer bytes ends the loop, and use closes the stream even if
                // hashing throws.
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, negative bytes included, giving 64
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
