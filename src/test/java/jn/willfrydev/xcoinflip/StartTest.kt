/*
 * Covers start-up on the test server. One test checks that the data files and the H2 database
 * exist, and that an open game survives a stop and a second start in the same folder. The other
 * checks that the plugin stays disabled, leaving /cf unknown, without Vault or with a damaged
 * database file.
 */
package jn.willfrydev.xcoinflip

import java.io.File
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest : ServerTest() {

    @Test
    fun startsWithVaultAndKeepsOpenGamesAfterRestart() {
        start()
        assertTrue(saw("[console] xCoinFlip » Plugin habilitado con Vault, H2 y PAPI listos."))
        listOf("config.yml", "gui.yml", "animation.yml", "data/database.mv.db").forEach { assertTrue(dataFile(it).exists(), it) }
        assertTrue(File(dir, "plugins/bStats/config.yml").exists())
        run("join alice 50000", "alice /cf create 10k")
        server.stop()

        // The second start reuses the same temporary folder, so the game is read back from the
        // database.
        start()
        run("join alice", "alice /cf")
        assertTrue(menu("alice")!!.getItem(0).toString().contains("Juego ➔ alice"))
    }

    @Test
    fun disablesItselfWithoutVaultOrDatabase() {
        start(vault = false)
        assertFalse(server.getPluginManager().getPlugin("xCoinFlip").isEnabled)
        run("join alice", "alice /cf")
        assertTrue(saw("[alice] Comando desconocido: /cf"))
        server.stop()
        dataFile("data").mkdirs()
        // Plain text written over the database file leaves it unreadable, which must also keep the
        // plugin disabled.
        dataFile("data/database.mv.db").writeText("dañado")
        start()
        assertFalse(server.getPluginManager().getPlugin("xCoinFlip").isEnabled)
    }
}
