// Stand-in of Paper's FileConfiguration: nested maps read and written with dotted paths.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    /**
     * Unlike Paper, ignores values from addDefault until they are copied into the root.
     */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        node.put(parts[parts.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return contains(path); }
    public boolean isList(String path) { return get(path) instanceof List; }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        // Unmodifiable, and turns every element to text; Paper's list is mutable and keeps only
        // strings and wrapper values.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
    public List<Integer> getIntegerList(String path) {
        return get(path) instanceof List<?> list ? list.stream().filter(Number.class::isInstance).map(o -> ((Number) o).intValue()).toList() : List.of();
    }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    void copyDefaults() { defaults.forEach((path, value) -> { if (!contains(path)) set(path, value); }); }
}
