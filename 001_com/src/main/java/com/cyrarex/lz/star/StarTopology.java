package com.cyrarex.lz.star;

import backtype.storm.Config;
import backtype.storm.StormSubmitter;
import backtype.storm.generated.StormTopology;
import backtype.storm.topology.TopologyBuilder;

import com.cyrarex.lz.star.bolt.LogProcessor;
import com.cyrarex.lz.star.bolt.OutputBolt;
import com.cyrarex.lz.star.bolt.StarBolt;
import com.cyrarex.lz.star.output.LogOutput;
import com.cyrarex.lz.star.spout.LogGenerator;
import com.cyrarex.lz.star.spout.StarSpout;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the pipeline from an XML config on the classpath and submits it to Storm:
 * <pre>
 * &lt;topology name="..."&gt;  &lt;attr name="key"&gt;value&lt;/attr&gt;...  (given to every component)
 *   &lt;spout name="..." class="LogGenerator class"&gt; attrs &lt;/spout&gt;
 *   &lt;bolt&gt; attrs &lt;processor class="LogProcessor class"&gt; attrs &lt;/processor&gt;... &lt;/bolt&gt;
 *   &lt;output name="..." class="LogOutput class"&gt; attrs &lt;/output&gt;...
 * &lt;/topology&gt;
 * </pre>
 * The spout feeds the StarBolt, and the StarBolt feeds every output bolt.
 */
public class StarTopology {
	private String name;
	private String spoutName;
	private StarSpout spout;
	private StarBolt bolt;
	private List<OutputBolt> outputs = new ArrayList<OutputBolt>();

	public StarTopology(String xmlPath) throws Exception {
		XMLParser parser = new XMLParser(xmlPath);
		Node topo = parser.getNode(null, "/topology");
		name = parser.getString(topo, "@name");
		Node spoutNode = parser.getNode(topo, "spout");
		StarConfig spoutConfig = config(parser, topo, spoutNode);
		LogGenerator generator = (LogGenerator) parser.getClassInstance(spoutNode, "@class");
		generator.config(spoutConfig);
		spoutName = parser.getString(spoutNode, "@name");
		spout = new StarSpout(generator, spoutName, spoutConfig);

		Node boltNode = parser.getNode(topo, "bolt");
		StarConfig boltConfig = config(parser, topo, boltNode);
		bolt = new StarBolt(boltConfig.getLogType(), boltConfig);
		NodeList processors = parser.getNodeList(boltNode, "processor");
		for (int i = 0; i < processors.getLength(); i++) {
			LogProcessor processor = (LogProcessor) parser.getClassInstance(processors.item(i), "@class");
			processor.config(config(parser, topo, boltNode, processors.item(i)));
			bolt.addProcessor(processor);
		}

		NodeList outputNodes = parser.getNodeList(topo, "output");
		for (int i = 0; i < outputNodes.getLength(); i++) {
			StarConfig outputConfig = config(parser, topo, outputNodes.item(i));
			LogOutput output = (LogOutput) parser.getClassInstance(outputNodes.item(i), "@class");
			output.config(outputConfig);
			outputs.add(new OutputBolt(parser.getString(outputNodes.item(i), "@name"), output, outputConfig));
		}
	}

	/**
	 * The attr elements of the nodes, later nodes overriding earlier ones.
	 */
	private StarConfig config(XMLParser parser, Node... nodes) throws Exception {
		StarConfig config = new StarConfig(name);
		for (Node node : nodes) {
			NodeList attrs = parser.getNodeList(node, "attr");
			for (int i = 0; i < attrs.getLength(); i++)
				config.addAttribute(parser.getString(attrs.item(i), "@name"), parser.getString(attrs.item(i), "."));
		}
		return config;
	}

	public StormTopology createTopology() {
		TopologyBuilder builder = new TopologyBuilder();
		builder.setSpout(spoutName, spout);
		builder.setBolt(StarBolt.ZK_OUTPUT_DIR, bolt).shuffleGrouping(spoutName);
		for (OutputBolt output : outputs)
			builder.setBolt(output.getName(), output).shuffleGrouping(StarBolt.ZK_OUTPUT_DIR);
		return builder.createTopology();
	}

	public String getName() {
		return name;
	}

	public List<OutputBolt> getOutputs() {
		return outputs;
	}

	/**
	 * Usage: StarTopology /config.xml (a classpath resource)
	 */
	public static void main(String[] args) throws Exception {
		StarTopology topology = new StarTopology(args[0]);
		StormSubmitter.submitTopology(topology.getName(), new Config(), topology.createTopology());
	}
}
