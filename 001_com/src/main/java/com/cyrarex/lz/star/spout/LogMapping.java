package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The field mappings of a log builder, one per message tag: the attribute "mapping_<tag>" holds
 * lines "field = expression"; "mapping" serves the tags that have none of their own.
 */
public class LogMapping {
  private StarConfig config;
  private Map<String, List<LogMappingItem>> mappings = new HashMap<String, List<LogMappingItem>>();

  public LogMapping(StarConfig config) {
    this.config = config;
  }

  /**
   * null when the config holds no mapping for that name.
   */
  public List<LogMappingItem> getMapping(String mappingName) {
    List<LogMappingItem> items = mappings.get(mappingName);
    if (items != null)
      return items;
    String text = config.get("mapping_" + mappingName);
    if (text == null)
      text = config.get("mapping");
    if (text == null)
      return null;
    items = new ArrayList<LogMappingItem>();
    for (String line : text.split("\n")) {
      int i = line.indexOf('=');
      if (i > 0)
        items.add(new LogMappingItem(line.substring(0, i).trim(), line.substring(i + 1)));
    }
    mappings.put(mappingName, items);
    return items;
  }
}
