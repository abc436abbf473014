/*
 * Starts the plugin by connecting to the Vault economy, loading its config files and database, and
 * registering the coinflip command and listener; on shutdown it closes the database. onEnable
 * works in a fixed order: the economy lookup, then the three YAML configs, then the database
 * connection, and only then the GUI manager, command handler and listener. A failure at the
 * economy or database step disables the plugin before any command or event is registered. The
 * gui.yml and animation.yml configurations are fields that the reload methods replace, and their
 * getters load them on demand while still null.
 */
package jn.willfrydev.xcoinflip;

import java.io.File;

import jn.willfrydev.xcoinflip.commands.CoinflipCommand;
import jn.willfrydev.xcoinflip.database.DatabaseManager;
import jn.willfrydev.xcoinflip.gui.CoinflipGUI;
import jn.willfrydev.xcoinflip.listeners.CoinflipListener;
import jn.willfrydev.xcoinflip.utils.ColorUtils;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bstats.bukkit.Metrics;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class XCoinFlip extends JavaPlugin {

    private DatabaseManager dbManager;
    private CoinflipGUI guiManager;
    private FileConfiguration guiConfig;
    private File guiFile;
    private FileConfiguration animationConfig;
    private File animationFile;
    
    /**
     * Stays null when setupEconomy fails, and getEconomy hands it back as is.
     */
    private Economy econ = null;
    
    // Variable pública para saber si PAPI está activo
    public static boolean hasPAPI = false;

    @Override
    public void onEnable() {
        // 1. Configurar Vault
        if (!setupEconomy()) {
            getLogger().severe("¡No se encontró Vault! Deshabilitando plugin...");
            getServer().getPluginManager().disablePlugin(this);
            // The return is needed because disablePlugin does not end this method, so without it
            // the later setup steps would still run.
            return;
        }

        // 1.5. Verificación de PlaceholderAPI
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            hasPAPI = true;
            getLogger().info("PlaceholderAPI encontrado y activado.");
        }

        // 2. Configuración
        saveDefaultConfig();
        createGuiConfig();
        createAnimationConfig();

        // 3. Iniciar H2
        this.dbManager = new DatabaseManager(this);
        // When connect returns false the plugin is disabled, but dbManager is already set, so
        // onDisable still calls close on it.
        if (!this.dbManager.connect()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 4. Iniciar Managers
        this.guiManager = new CoinflipGUI(this, dbManager);

        // 5. Registrar Comandos e Interfaz
        CoinflipCommand commandHandler = new CoinflipCommand(this, guiManager);
        // One handler object serves as both executor and tab completer for the same command.
        this.getCommand("cf").setExecutor(commandHandler);
        this.getCommand("cf").setTabCompleter(commandHandler);

        getServer().getPluginManager().registerEvents(new CoinflipListener(this, guiManager), this);

        // 6. Mensaje de Consola
        String prefixRaw = getConfig().getString("Prefix", "&e[xCoinFlip] ");
        Component startupMessage = ColorUtils.translate(prefixRaw + "&aPlugin habilitado con Vault, H2 y PAPI listos.");
        getServer().getConsoleSender().sendMessage(startupMessage);

        // 7. Métricas bStats
        System.setProperty("bstats.relocatecheck", "false");
        int pluginId = 30065;
        new Metrics(this, pluginId);
    }

    @Override
    public void onDisable() {
        // dbManager is null when onEnable stopped at the Vault check, before the database was
        // created.
        if (dbManager != null) {
            dbManager.close();
        }
    }

    private boolean setupEconomy() {
        // Returns false in three cases: Vault is not loaded, no Economy service is registered, or
        // the registration yields a null provider.
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    public Economy getEconomy() {
        return econ;
    }

    /**
     * Only the three configurations are reread; the database, the GUI manager and the registered
     * handlers keep their existing instances.
     */
    public void reloadPlugin() {
        reloadConfig();
        reloadGuiConfig();
        reloadAnimationConfig();
    }

    private void createGuiConfig() {
        guiFile = new File(getDataFolder(), "gui.yml");
        // saveResource copies the bundled default only when the file is absent, so an edited
        // gui.yml is never overwritten.
        if (!guiFile.exists()) {
            guiFile.getParentFile().mkdirs();
            saveResource("gui.yml", false);
        }
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
    }

    public void reloadGuiConfig() {
        // May run before createGuiConfig has set the path, so it rebuilds it, but it does not copy
        // the bundled default file.
        if (guiFile == null) guiFile = new File(getDataFolder(), "gui.yml");
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);
    }

    public FileConfiguration getGuiConfig() {
        // Lazy load, so callers get a configuration even if the create step never ran.
        if (guiConfig == null) reloadGuiConfig();
        return guiConfig;
    }

    private void createAnimationConfig() {
        animationFile = new File(getDataFolder(), "animation.yml");
        if (!animationFile.exists()) {
            animationFile.getParentFile().mkdirs();
            saveResource("animation.yml", false);
        }
        animationConfig = YamlConfiguration.loadConfiguration(animationFile);
    }

    public void reloadAnimationConfig() {
        // Same path rebuild as for gui.yml, without copying the default animation.yml.
        if (animationFile == null) animationFile = new File(getDataFolder(), "animation.yml");
        animationConfig = YamlConfiguration.loadConfiguration(animationFile);
    }

    public FileConfiguration getAnimationConfig() {
        if (animationConfig == null) reloadAnimationConfig();
        return animationConfig;
    }

    public DatabaseManager getDbManager() {
        return dbManager;
    }
}
