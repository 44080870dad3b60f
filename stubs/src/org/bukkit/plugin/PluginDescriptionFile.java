// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class, version and commands with their aliases. */
public final class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) { this.yml = new Yaml().load(in); }

    public String getName() { return (String) yml.get("name"); }

    public String getMain() { return (String) yml.get("main"); }

    public String getVersion() { return String.valueOf(yml.get("version")); }

    /** Command name to its aliases. */
    @SuppressWarnings("unchecked")
    public Map<String, List<String>> getCommands() {
        Map<String, Map<String, Object>> commands =
                (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        Map<String, List<String>> result = new LinkedHashMap<>();
        commands.forEach((name, props) -> result.put(name,
                props == null ? List.of() : (List<String>) props.getOrDefault("aliases", List.of())));
        return result;
    }
}
