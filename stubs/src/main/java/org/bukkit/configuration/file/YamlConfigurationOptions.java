// Stand-in of Paper's YamlConfigurationOptions.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions header(String header) { config.header = header; return this; }

    /**
     * Copies now; Paper just sets a flag.
     */
    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) config.copyDefaults();
        return this;
    }
}
