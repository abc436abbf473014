/*
 * Checks the coinflip menu on the test server. It covers the listing order and item text, and
 * paging with the arrow slots. It also covers the create button that takes the amount from chat,
 * cancelling one's own game with a refund, and heads whose textures are set in gui.yml.
 */
package jn.willfrydev.xcoinflip

import jn.willfrydev.xcoinflip.gui.CoinflipHolder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MenuTest : ServerTest() {

    @Test
    fun menuListsOpenGamesNewestFirst() {
        start()
        // The console is refused, and an empty list shows a barrier in slot 13.
        run("/cf menu", "join alice 50000", "join bob 50000", "bob /cf")
        assertTrue(saw("[console] Solo jugadores pueden abrir el menú."))
        assertTrue(menu("bob")!!.getItem(13).toString().startsWith("BARRIER No hay juegos abiertos"))
        run("alice /cf create 1k", "bob /cf create 2k", "bob /cf menu")
        // bob's 2k game, created last, sits in slot 0 and offers cancelling because bob owns it;
        // alice's older game follows in slot 1.
        assertEquals("PLAYER_HEAD Juego ➔ bob [▪ Cantidad: $2,000, , ➔ ¡Click para cancelar!] owner=bob", menu("bob")!!.getItem(0).toString())
        assertEquals("PLAYER_HEAD Juego ➔ alice [▪ Cantidad: $1,000, , ➔ ¡Click para jugar!] owner=alice", menu("bob")!!.getItem(1).toString())
    }

    @Test
    fun arrowsTurnThePages() {
        start()
        run("join alice 1000000")
        // Twenty-eight games give the menu a second page: slot 30 on page 0 stays there, slot 32
        // moves to page 1 and slot 30 goes back.
        repeat(28) { run("alice /cf create 1k") }
        run("alice /cf", "alice click 30")
        assertEquals(0, (menu("alice")!!.holder as CoinflipHolder).currentPage)
        run("alice click 32")
        assertEquals(1, (menu("alice")!!.holder as CoinflipHolder).currentPage)
        assertTrue(menu("alice")!!.getItem(0).toString().contains("alice"))
        run("alice click 30")
        assertEquals(0, (menu("alice")!!.holder as CoinflipHolder).currentPage)
    }

    @Test
    fun createButtonAsksInChat() {
        start()
        // The create button closes the menu, and the chat line is handled one tick later.
        run("join alice 50000", "alice /cf", "alice click 31")
        assertNull(menu("alice"))
        run("alice chat 5k")
        ticks(1)
        assertTrue(saw("[alice] xCoinFlip » Has creado un coinflip de $5,000."))
        // cancelar ends the prompt, so the next line reaches chat as usual; the balance of 45,000
        // shows that only the 5k game was charged.
        run("alice /cf", "alice click 31", "alice chat cancelar", "alice chat hola")
        assertTrue(saw("[alice] xCoinFlip » Creación de juego cancelada."))
        assertTrue(saw("[alice] <alice> hola"))
        assertEquals(45000.0, server.economy.getBalance(server.getPlayer("alice")))
    }

    @Test
    fun clickingOwnGameCancelsItAndRefunds() {
        start()
        run("join alice 50000", "alice /cf create 10k", "alice /cf", "alice click 0")
        assertTrue(saw("[alice] xCoinFlip » Has cancelado tu coinflip, se te devolvió el dinero."))
        assertEquals(50000.0, server.economy.getBalance(server.getPlayer("alice")))
        assertTrue(menu("alice")!!.getItem(13).toString().startsWith("BARRIER"))
    }

    @Test
    fun headsFromBase64() {
        start()
        edit("gui.yml", "Material: SUNFLOWER", "Material: PLAYER_HEAD")
        // A Base64 value in gui.yml and a basehead- material both become the head's texture, as
        // the item's text shows.
        edit("gui.yml", "Base64: \"\"", "Base64: \"Y3JlYXI=\"")
        edit("gui.yml", "Material: \"%player_head%\"", "Material: \"basehead-anVlZ28=\"")
        run("/cf reload", "join alice 50000", "alice /cf create 1k", "alice /cf")
        assertTrue(menu("alice")!!.getItem(31).toString().endsWith("texture=Y3JlYXI="))
        assertTrue(menu("alice")!!.getItem(0).toString().endsWith("texture=anVlZ28="))
    }
}
