/*
 * Base for the server tests. start builds the server in a JUnit temporary folder, with or without
 * Vault and PlaceholderAPI, and loads the plugin. It must run first because server is lateinit.
 * The helpers feed console lines, advance ticks, search the output and read or edit the plugin's
 * data files. The server is stopped after each test.
 */
package jn.willfrydev.xcoinflip

import java.io.File
import org.bukkit.Server
import org.bukkit.inventory.Inventory
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir

// Arranca el servidor de reemplazo con el plugin, como lo haría Paper
abstract class ServerTest {
    @TempDir
    lateinit var dir: File
    lateinit var server: Server

    fun start(vault: Boolean = true, papi: Boolean = false) {
        server = Server(dir, vault, papi)
        server.load(javaClass.classLoader)
    }

    @AfterEach
    fun stop() = server.stop()

    fun run(vararg lines: String) = lines.forEach(server::line)

    fun ticks(n: Int) = repeat(n) { server.tick() }

    fun saw(line: String) = server.output.contains(line)

    fun menu(name: String): Inventory? = server.getPlayer(name).openInventory?.topInventory

    fun dataFile(name: String) = File(dir, "plugins/xCoinFlip/$name")

    /**
     * Rewrites the file on disk only; if from is absent the file is left as it was, with no error.
     */
    fun edit(name: String, from: String, to: String) = dataFile(name).writeText(dataFile(name).readText().replace(from, to))
}
