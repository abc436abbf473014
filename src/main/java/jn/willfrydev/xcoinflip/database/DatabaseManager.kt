/*
 * Keeps the open coinflip games in an embedded H2 database in the plugin's data/data folder,
 * through one connection that this manager holds. connect must succeed before the other methods do
 * anything. While the connection is null, the reads return an empty list or null, and the writes
 * return false. Each query runs in a prepared statement closed by use. Exceptions are printed and
 * turned into those same fallback results. close ends the connection if it is still open.
 */
package jn.willfrydev.xcoinflip.database

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.util.UUID
import jn.willfrydev.xcoinflip.models.CoinflipGame
import org.bukkit.plugin.Plugin

class DatabaseManager(private val plugin: Plugin) {

    private var connection: Connection? = null

    /**
     * Returns true only once the folder exists, the driver is loaded, the connection is open and
     * the table is ensured; any exception is logged at severe level with its stack trace, and the
     * method returns false.
     */
    fun connect(): Boolean {
        try {
            // Prepara la carpeta data/ en la carpeta del plugin
            val dataFolder = File(plugin.dataFolder, "data")
            if (!dataFolder.exists()) {
                dataFolder.mkdirs()
            }

            // Base de datos H2 en modo de compatibilidad MySQL
            val jdbcUrl = "jdbc:h2:${dataFolder.absolutePath}/database;MODE=MySQL"

            // Loads the H2 driver class so that DriverManager can resolve the jdbc:h2 URL.
            Class.forName("org.h2.Driver")
            connection = DriverManager.getConnection(jdbcUrl)

            createTables()
            return true
        } catch (e: Exception) {
            plugin.logger.severe("Error conectando a la base de datos H2: ${e.message}")
            e.printStackTrace()
        }
        return false
    }

    /**
     * IF NOT EXISTS lets repeated connects keep the existing rows; with a null connection nothing
     * runs.
     */
    private fun createTables() {
        val createTable = """
            CREATE TABLE IF NOT EXISTS active_games (
                id INT AUTO_INCREMENT PRIMARY KEY,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                amount DOUBLE NOT NULL
            );
        """.trimIndent()

        connection?.createStatement()?.use { statement ->
            statement.execute(createTable)
        }
    }

    fun getActiveGames(): List<CoinflipGame> {
        val games = mutableListOf<CoinflipGame>()
        // Newest games have the highest auto-increment id, so DESC lists them first, and pages are
        // cut in this order.
        val query = "SELECT * FROM active_games ORDER BY id DESC;"

        try {
            // La sentencia se cierra automáticamente con .use { statement -> }
            connection?.prepareStatement(query)?.use { statement ->
                val resultSet = statement.executeQuery()
                while (resultSet.next()) {
                    games.add(
                        CoinflipGame(
                            id = resultSet.getInt("id"),
                            playerUuid = UUID.fromString(resultSet.getString("player_uuid")),
                            playerName = resultSet.getString("player_name"),
                            amount = resultSet.getDouble("amount")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // A bad row, such as an unparseable UUID, stops the loop here, and the games read
            // before it are still returned.
            e.printStackTrace()
        }
        return games
    }

    /**
     * Returns null when no row has this id, when there is no connection, or on any error.
     */
    fun getGame(id: Int): CoinflipGame? {
        val query = "SELECT * FROM active_games WHERE id = ?;"
        var game: CoinflipGame? = null
        try {
            connection?.prepareStatement(query)?.use { statement ->
                statement.setInt(1, id)
                val resultSet = statement.executeQuery()
                if (resultSet.next()) {
                    game = CoinflipGame(
                        id = resultSet.getInt("id"),
                        playerUuid = UUID.fromString(resultSet.getString("player_uuid")),
                        playerName = resultSet.getString("player_name"),
                        amount = resultSet.getDouble("amount")
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return game
    }

    fun createGame(playerUuid: UUID, playerName: String, amount: Double): Boolean {
        val query = "INSERT INTO active_games (player_uuid, player_name, amount) VALUES (?, ?, ?);"

        try {
            // executeUpdate gives the affected row count, so only exactly 1 means the insert
            // happened; a null connection yields null, which is not 1.
            return connection?.prepareStatement(query)?.use { statement ->
                statement.setString(1, playerUuid.toString())
                statement.setString(2, playerName)
                statement.setDouble(3, amount)
                statement.executeUpdate()
            } == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteGame(id: Int): Boolean {
        val query = "DELETE FROM active_games WHERE id = ?;"

        try {
            // Deleting an id that is already gone affects 0 rows and returns false, so of two
            // deletes of the same id, only one reports true.
            return connection?.prepareStatement(query)?.use { statement ->
                statement.setInt(1, id)
                statement.executeUpdate()
            } == 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun close() {
        try {
            // takeIf skips an already closed connection; the field keeps its reference and is not
            // reset to null.
            connection?.takeIf { !it.isClosed }?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
