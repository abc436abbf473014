// Stand-in of Paper's YamlConfiguration, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);
    String header = "";

    public YamlConfigurationOptions options() { return options; }

    public void save(File file) throws IOException {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        String comments = header.isEmpty() ? "" : "# " + header.replace("\n", "\n# ") + "\n";
        Files.writeString(file.toPath(), comments + new Yaml(dump).dump(root), StandardCharsets.UTF_8);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file gives an empty config silently, while Paper logs that it cannot load it.
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> data = new Yaml().load(reader);
            if (data != null) config.root = new LinkedHashMap<>(data);
        } catch (Exception e) {
            System.err.println("No se pudo leer " + file + ": " + e.getMessage());
        }
        return config;
    }
}
