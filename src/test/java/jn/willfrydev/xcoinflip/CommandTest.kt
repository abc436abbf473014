/*
 * Drives /cf through console lines on the test server and checks the output, balances and menus it
 * leaves. It covers admin help for ops and holders of xcoinflip.admin, creation with abbreviated
 * amounts, and each refusal. It also covers reload, the UseCommand permission, tab completion and
 * PlaceholderAPI in the prefix.
 */
package jn.willfrydev.xcoinflip

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandTest : ServerTest() {

    @Test
    fun helpShowsTheAdminHelpToOpsAndAdmins() {
        start()
        run("join alice", "join bob", "join carol", "op alice", "perm carol xcoinflip.admin", "alice /cf help", "bob /cf help", "carol /cf help")
        assertTrue(saw("[alice] xCoinFlip - Ayuda de administrador"))
        assertTrue(saw("[bob] xCoinFlip - Ayuda"))
        assertFalse(saw("[bob] xCoinFlip - Ayuda de administrador"))
        assertTrue(saw("[carol] xCoinFlip - Ayuda de administrador"))
    }

    @Test
    fun createTakesTheMoneyAndTellsEveryone() {
        start()
        // 10k, 2.5m and 1,000 parse to 10,000, 2,500,000 and 1,000; all three come out of alice's
        // 3,000,000 and leave three open games.
        run("join alice 3000000", "join bob", "alice /cf create 10k", "alice /cf create 2.5m", "alice /cf create 1,000")
        assertEquals(3_000_000.0 - 10_000 - 2_500_000 - 1_000, server.economy.getBalance(server.getPlayer("alice")))
        assertTrue(saw("[alice] xCoinFlip » Has creado un coinflip de $2,500,000."))
        // The other online players are told through their action bar.
        assertTrue(saw("[bob|actionbar] alice creó un coinflip de $10,000"))
        assertEquals(3, (server.getPluginManager().getPlugin("xCoinFlip") as XCoinFlip).dbManager.getActiveGames().size)
    }

    @Test
    fun createRefusesBadAmountsAndUnsavedGames() {
        start()
        // Each line trips one refusal: no amount gives the usage line, abc and 0 are both invalid,
        // 999 is under the 1,000 minimum and 6k exceeds alice's 5,000.
        run("join alice 5000", "alice /cf create", "alice /cf create abc", "alice /cf create 0", "alice /cf create 999", "alice /cf create 6k")
        (server.getPluginManager().getPlugin("xCoinFlip") as XCoinFlip).dbManager.close()
        run("alice /cf create 1k")
        assertTrue(saw("[alice] Error: No se pudo crear el juego."))
        assertTrue(saw("[alice] xCoinFlip » Uso: /cf create <cantidad>"))
        assertEquals(2, server.output.count { it == "[alice] xCoinFlip » Cantidad inválida." })
        assertTrue(saw("[alice] xCoinFlip » La apuesta mínima es de $1,000."))
        assertTrue(saw("[alice] xCoinFlip » No tienes suficiente dinero."))
        assertEquals(5000.0, server.economy.getBalance(server.getPlayer("alice")))
    }

    @Test
    fun reloadNeedsTheAdminPermissionAndRereadsTheFiles() {
        start()
        run("join bob", "bob /cf reload")
        assertTrue(saw("[bob] xCoinFlip » No tienes permiso para hacer esto."))
        // The edits change only the files on disk, so the old texts stay in use until the console
        // runs /cf reload.
        edit("gui.yml", "Juegos abiertos", "Mesa nueva")
        edit("config.yml", "Configuración recargada.", "Listo.")
        run("/cf reload", "bob /cf")
        assertTrue(saw("[console] xCoinFlip » Listo."))
        assertTrue(menu("bob").toString().startsWith("Coinflip - Mesa nueva"))
    }

    @Test
    fun useCommandPermissionRefusesOthers() {
        start()
        // With UseCommand set to a permission node, /cf opens the menu only for players who hold
        // it.
        edit("config.yml", "UseCommand: \"default\"", "UseCommand: \"xcoinflip.use\"")
        run("/cf reload", "join bob", "join carol", "perm carol xcoinflip.use", "bob /cf", "carol /cf")
        assertTrue(saw("[bob] xCoinFlip » No tienes permiso para hacer esto."))
        assertTrue(menu("bob") == null && menu("carol") != null)
    }

    @Test
    fun tabCompletesSubcommandsAndAmounts() {
        start()
        // The trailing space asks for the next word; reload is offered only to the op.
        run("join alice", "join bob", "op alice", "alice tab /cf ", "bob tab /cf ", "bob tab /cf create 1")
        assertTrue(saw("[alice|tab] help menu create reload"))
        assertTrue(saw("[bob|tab] help menu create"))
        assertTrue(saw("[bob|tab] 1k 10k 100k 1m 10m 1,000 10000"))
    }

    @Test
    fun placeholderApiFillsThePlayerName() {
        start(papi = true)
        // With PlaceholderAPI present, %player_name% in the prefix becomes the receiving player's
        // name.
        edit("config.yml", "Prefix: \"&#ffd700&lxCoinFlip &8» \"", "Prefix: \"%player_name% » \"")
        run("/cf reload", "join alice", "alice /cf create")
        assertTrue(saw("[alice] alice » Uso: /cf create <cantidad>"))
    }
}
