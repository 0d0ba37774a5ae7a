/*
 * Copies regex matches from one input field of a log into several output fields. The config must
 * be set before open runs. open reads "input_field", a comma-separated "output_field" list, and
 * one "regexpr_<output>" setting per output. It compiles these into ordered pattern lists. process
 * clears each output and fills it from the first pattern that finds a match in the input text. It
 * also counts hits per pattern and misses per output, and getStat reports those counts.
 */
package com.cyrarex.lz.star.bolt;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.GeneratedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExprProcessor implements LogProcessor {
	private static final long serialVersionUID = -7864815391641225536L;
	/**
	 * Keyed by the trimmed output field name. It is transient, so open rebuilds it on each worker
	 * after deserialization.
	 */
	private transient Map<String, PatternList> patternMap;
    private transient FieldDescriptor [] output_fields;
    private StarConfig config;
    private transient FieldDescriptor input_field;
	private static class PatternList {
	    private List<Item> items = new ArrayList<Item>();
	    /**
	     * Counts the logs where no pattern in this list found a match.
	     */
	    private int unmatch_count;
	    public List<Item> getItems() {
	        return items;
	    }
	    public PatternList() {
	    }
	    public void add(Item item) {
	        items.add(item);
	    }
	}

	private static class Item {
	    private Pattern pat;
	    private int group;
	    /**
	     * Counts the logs where this pattern was the first in its list to match.
	     */
	    private int count;
	    public Item(int group, Pattern pat) {
	        this.group = group;
	        this.pat = pat;
	    }
	    public Pattern getPattern() {
	        return pat;
	    }
	    public int getGroup() {
	    	return this.group;
	    }
	}
    public void open(int taskId) {
    	String input = config.get("input_field");
    	Map<String, FieldDescriptor> map = new HashMap<String, FieldDescriptor>();
    	
    	for (FieldDescriptor field : Tools.getDescriptor(config.getLogType()).getFields()) {
    		map.put(field.getName(), field);
    	}
    	
    	input_field = map.get(input);
    	if (input_field == null) {
    		throw new IllegalStateException("Unknown input field:" + input);
    	}
        String [] fields = config.get("output_field").split(",");
        output_fields = new FieldDescriptor[fields.length];
        for (int i = 0; i < fields.length; i++) {
        	// Names are trimmed, so "a, b" selects the fields "a" and "b".
        	output_fields[i] = map.get(fields[i].trim());
        }
        patternMap = new HashMap<String, PatternList>();
        for (String field : fields) {
            field = field.trim();
            PatternList items = new PatternList();
            // Each line reads "group,pattern" and is split at the first comma only, so the pattern
            // may contain commas. Example: "1, id=(\\d+)" gives group 1 and the pattern
            // "id=(\\d+)". Blank lines are skipped.
            String [] patterns = config.get("regexpr_" + field).split("\n");
            for (String pattern : patterns) {
                pattern = pattern.trim();
                if (pattern.length() == 0)
                    continue;
                int i = pattern.indexOf(',');
                if (i < 0)
                    throw new IllegalStateException("Missing group:" + pattern);
                String group = pattern.substring(0, i).trim();
                String pat = pattern.substring(i + 1).trim();
                // Matching ignores case. A bad regex throws out of open and stops the task from
                // starting.
                Pattern compile = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);
                try {
                    items.add(new Item(Integer.parseInt(group), compile));
                } catch (NumberFormatException e) {
                	throw new IllegalStateException("Wrong group:" + group);
                }
            }
            patternMap.put(field, items);
        }
    }

    @Override
    public boolean accept(GeneratedMessage.Builder log) {
            // Takes every log; process itself skips logs that lack the input field.
            return true;
    }

    @Override
    public void config(StarConfig config) {
    	this.config = config;
    }

    @Override
    public void process(GeneratedMessage.Builder log) {
    	// When the input field is unset, the outputs keep their existing values and are not
    	// cleared.
    	if (!log.hasField(input_field)) {
    		return;
    	}
        Object field = log.getField(input_field);
        if (field == null)
            return;
        for (FieldDescriptor out : output_fields) {
        	// Cleared first, so a log that matches nothing ends with "" here rather than a value
        	// it already had.
        	log.setField(out, "");
            PatternList patternList = patternMap.get(out.getName());
            boolean match = false;
            for (Item item : patternList.getItems()) {
                // find() searches anywhere in the text, so the pattern need not match the whole
                // value. Example: "id=(\\d+)" on "a?id=42&b" with group 1 yields "42".
                Matcher matcher = item.getPattern().matcher(field.toString());
                if (matcher.find()) {
                    // A group number beyond the pattern's groups throws here. StarBolt then drops
                    // the whole log. A group that took no part in the match leaves the "" set above.
                    String s = matcher.group(item.getGroup());
                    if (s != null)
                        log.setField(out, s);
                    item.count++;
                    match = true;
                    break;
                }
            }
            if (!match)
                patternList.unmatch_count++;
        }
    }

    @Override
    public void getStat(Map<String, String> info) {
        for (FieldDescriptor out : output_fields) {
            PatternList patternList = patternMap.get(out.getName());
            StringBuilder sb = new StringBuilder();
            // Output per field looks like "unmatch=3\nPattern_1_Count =10\n", numbered from 1 in
            // list order.
            sb.append("unmatch=" + String.valueOf(patternList.unmatch_count));
            sb.append("\n");
            List<Item> items = patternList.getItems();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                sb.append("Pattern_");
                sb.append(i + 1);
                sb.append("_Count =");
                sb.append(item.count);
                sb.append("\n");
            }
            info.put(out.getName(), sb.toString());
        }
    }
}
