/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML through SnakeYAML; a dotted path names nested sections. */
public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile())
            try (Reader r = new FileReader(file)) {
                Object o = new Yaml().load(r);
                if (o instanceof Map) config.root = (Map<String, Object>) o;
            } catch (Exception e) {
                System.out.println("Cannot load " + file);
                e.printStackTrace(System.out);
            }
        return config;
    }
    public boolean contains(String path) { return get(path) != null || defaults.containsKey(path); }
    public String getString(String path) {
        Object v = get(path);
        if (v == null) v = defaults.get(path);
        return v == null ? null : v.toString();
    }
    public void addDefault(String path, Object value) { defaults.put(path, value); }
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.get(keys[i]);
            if (!(next instanceof Map)) section.put(keys[i], next = new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) next;
        }
        // A null value is kept as a null entry in this stub, where Bukkit removes the key.
        section.put(keys[keys.length - 1], value);
    }
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Parent folders are not created in this stub, so a missing folder makes saving throw,
        // while Bukkit creates them first.
        try (Writer w = new FileWriter(file)) { new Yaml(options).dump(root, w); }
    }
    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }
}
