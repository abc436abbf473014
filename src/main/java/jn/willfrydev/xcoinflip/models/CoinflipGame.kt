/*
 * Holds one coinflip bet: its id, the betting player and the stake.
 */
package jn.willfrydev.xcoinflip.models

import java.util.UUID

data class CoinflipGame(
    val id: Int,
    val playerUuid: UUID,
    val playerName: String,
    val amount: Double
)
