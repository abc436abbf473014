/*
 * Plays whole games on the test server. In the first test a player joins a game, the animation
 * runs and the winner is paid. In the second the win is posted to a webhook served by a local HTTP
 * server. The coin is random, so the first test reads alice's balance to learn who won and then
 * expects the matching balances and messages.
 */
package jn.willfrydev.xcoinflip

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import jn.willfrydev.xcoinflip.gui.CoinflipAnimationHolder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GameTest : ServerTest() {

    private fun money(name: String) = server.economy.getBalance(server.getPlayer(name))

    @Test
    fun joiningAGameFlipsTheCoinAndPaysTheWinner() {
        start()
        // carol, holding 5,000, cannot join a 10k game.
        run("join alice 100000", "join bob 50000", "join carol 5000", "alice /cf create 10k", "carol /cf", "carol click 0")
        assertTrue(saw("[carol] xCoinFlip » No tienes suficiente dinero."))

        run("bob /cf", "bob click 0")
        ticks(2)
        // Closing the animation does not stick: two ticks later bob still has the animation
        // inventory open.
        run("bob close")
        ticks(2)
        assertTrue(menu("bob")!!.holder is CoinflipAnimationHolder)
        ticks(40)

        // alice had 90,000 after her stake, so 110,000 means she took the 20,000 pot; otherwise
        // bob goes from 40,000 to 60,000.
        val aliceWon = money("alice") == 110000.0
        assertEquals(if (aliceWon) 40000.0 else 60000.0, money("bob"))
        assertEquals(if (aliceWon) 110000.0 else 90000.0, money("alice"))
        assertTrue(saw(if (aliceWon) "[alice] xCoinFlip » ¡Ganaste $20,000 contra bob!" else "[bob] xCoinFlip » ¡Ganaste $20,000 contra alice!"))
        assertTrue(saw(if (aliceWon) "[bob] xCoinFlip » Perdiste contra alice, se llevó $20,000." else "[alice] xCoinFlip » Perdiste contra bob, se llevó $20,000."))

        run("bob /cf")
        // With the only game settled, slot 13 shows the barrier for an empty list.
        assertTrue(menu("bob")!!.getItem(13).toString().startsWith("BARRIER"))
        run("bob click 31")
        assertTrue(menu("bob") == null && saw("[bob] xCoinFlip » ¡Escribe en el chat la cantidad que quieres apostar, puedes usar K, M, B y T para abreviar! Escribe cancelar para salir."))
    }

    @Test
    fun winIsPostedToTheDiscordWebhook() {
        val body = CompletableFuture<String>()
        // Port 0 lets the system pick a free port; the handler answers 204 and completes the
        // future with the posted body.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/hook") { exchange ->
            val json = exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
            body.complete(json)
        }
        http.start()
        try {
            start()
            edit("config.yml", "Enabled: false", "Enabled: true")
            edit("config.yml", "TU_LINK_AQUI", "http://127.0.0.1:${http.address.port}/hook")
            run("/cf reload", "join alice 10000", "join bob 10000", "alice /cf create 10k", "bob /cf", "bob click 0")
            ticks(40)
            // Waits up to ten seconds for the post and fails with a timeout if none arrives.
            val json = body.get(10, TimeUnit.SECONDS)
            assertTrue(json.contains("le ganó a") && json.contains("alice") && json.contains("bob") && json.contains("$20,000"), json)
        } finally {
            // The HTTP server is stopped even when an assertion fails.
            http.stop(0)
        }
    }
}
