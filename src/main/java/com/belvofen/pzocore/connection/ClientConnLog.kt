/*
 * Collects connection diagnostics, but only after init has accepted the host; until then, every
 * call returns at once. Each log call prints a timestamped line, keeps a short last-event string
 * and stores the four newest lines in memory. It then hands the line to one daemon writer thread,
 * which appends it to a per-day file in external storage. summaryLine joins the public counters,
 * the file path set by that writer and the in-memory tail into a multi-line status text.
 */
package com.belvofen.pzocore.connection

import com.badlogic.gdx.Gdx
import com.belvofen.pzoresources.config.TestServerConfig
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic
import kotlin.jvm.Volatile

/**
 * Диагностика связи. Активна **только** для хоста, прошедшего
 * [TestServerConfig.isTestServerHost]; иначе [log] и [summaryLine] ничего не делают.
 *
 * Строки пишутся в stdout и в файл [filePath] (по файлу на день).
 */
object ClientConnLog {
    /**
     * Volatile so a value set by init on one thread is seen by log calls on other threads.
     */
    @Volatile private var enabled: Boolean = false
    /**
     * A single daemon thread appends lines to the file in submission order and does not keep the
     * JVM alive at exit.
     */
    private val writer = Executors.newSingleThreadExecutor { r ->
        Thread(r, "conn-log-writer").apply { isDaemon = true }
    }
    /**
     * Guarded by lock. It holds at most four lines, oldest first, each without its date part.
     */
    private val recent = ArrayDeque<String>()
    private val lock = Any()
    val tcpDrops = AtomicInteger()
    val udpDeaths = AtomicInteger()
    val pingLosses = AtomicInteger()
    val staleKicks = AtomicInteger()
    @Volatile private var lastEvent = "-"
    /**
     * Written on the writer thread after each file is resolved, so it names the file of the latest
     * day written.
     */
    @Volatile var filePath: String = ""

    val isEnabled: Boolean get() = enabled

    fun init(host: String) {
        enabled = TestServerConfig.isTestServerHost(host)
        if (!enabled) return
        val os = System.getProperty("os.name")
        val osv = System.getProperty("os.version")
        val java = System.getProperty("java.version")
        // runCatching gives null when Gdx.app cannot be read, so init still logs when no
        // application is running.
        val gdxType = runCatching { Gdx.app.type }.getOrNull()
        log(
            "SESSION_START",
            "host=$host os=$os $osv java=$java gdx=$gdxType clientVersion=58"
        )
    }

    private fun fmtTime(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date(ms))

    @JvmStatic
    fun log(tag: String, msg: String = "") {
        if (!enabled) return
        val now = System.currentTimeMillis()
        val line = "${fmtTime(now)} [$tag] $msg"
        println("[ConnLog] $line")
        lastEvent = "$tag ${msg.take(60)}"
        synchronized(lock) {
            // substring(11) drops the ten-character date and its following space, leaving the
            // HH:mm:ss.SSS time, the tag and the message.
            recent.addLast(line.substring(11)) // без даты
            while (recent.size > 4) recent.pollFirst()
        }
        // Neither a rejected submit (outer runCatching) nor a failed file write on the writer
        // thread (inner runCatching) reaches the caller.
        runCatching {
            writer.execute {
                runCatching {
                    // The day comes from now, captured at call time, so a line queued just before
                    // midnight still goes to that day's file.
                    val day = SimpleDateFormat("yyyy-MM-dd").format(Date(now))
                    val file = Gdx.files.external("PZO/conn_log/conn-$day.log")
                    filePath = file.file().absolutePath
                    file.writeString("$line\n", true)
                }
            }
        }
    }

    fun error(tag: String, e: Throwable) =
        log(tag, "${e.javaClass.simpleName}: ${e.message}")

    /** Сводка состояния связи, путь к логу и последние события. */
    fun summaryLine(ping: Int, udpBound: Boolean): String {
        if (!enabled) return ""
        val recentStr = synchronized(lock) {
            // Each stored line is cut to 70 characters to keep the summary short.
            recent.joinToString(" | ") { it.take(70) }
        }
        val udp = if (udpBound) "да" else "НЕТ"
        return "связь: ping=$ping udp=$udp" +
            " обрывов TCP=${tcpDrops.get()} UDP=${udpDeaths.get()}" +
            " потерь pong=${pingLosses.get()} кик=${staleKicks.get()}" +
            "\nлог: $filePath\n$recentStr"
    }
}
