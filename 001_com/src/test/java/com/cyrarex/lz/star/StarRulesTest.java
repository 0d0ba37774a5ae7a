package com.cyrarex.lz.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrarex.lz.star.StarLogProtos.BusinessStarLog;
import com.cyrarex.lz.star.StarLogProtos.FlowStarLog;
import com.cyrarex.lz.star.bolt.RegExprProcessor;
import com.cyrarex.lz.star.output.PriorityNode;
import com.cyrarex.lz.star.spout.FieldMappingManager;
import com.cyrarex.lz.star.spout.LogFormatException;
import com.cyrarex.lz.star.spout.LogMapping;
import com.cyrarex.lz.star.spout.OceanbaseLogBuilder;
import com.google.protobuf.GeneratedMessage;

import java.util.List;
import java.util.PriorityQueue;

import org.junit.Test;

public class StarRulesTest {
	static BusinessStarLog.Builder map(String mapping, String... fields) throws LogFormatException {
		StarConfig config = new StarConfig("topo");
		config.addAttribute("mapping", mapping);
		FieldMappingManager manager = new FieldMappingManager("business", new LogMapping(config));
		manager.setFields(fields, new String[] { "\t", ";", ":" });
		BusinessStarLog.Builder builder = BusinessStarLog.newBuilder();
		manager.doFieldMapping("orders", builder);
		return builder;
	}

	@Test
	public void nestedFieldsEscapesAndEmptyValues() throws Exception {
		BusinessStarLog.Builder log = map("order_id = @field2 1 2\nbuyer_id = @field3 1 0 2\ntitle = @field3 1 2 1\n"
				+ "db_action = @unescape %zz\nquantity = @int @field 2\ndest_type = @unescape a%20b", "a:1;b:2", "\\N");
		assertEquals("b:2", log.getOrderId());
		assertEquals("1\u00012", log.getBuyerId());
		assertEquals("b", log.getTitle());
		assertEquals("%zz", log.getDbAction());
		assertEquals("a b", log.getDestType());
		assertTrue(!log.hasQuantity());
	}

	@Test
	public void badFieldsAreFormatErrors() throws Exception {
		String[] mappings = { "order_id = @field 3", "order_id = @field2 1 3", "quantity = @int @field 1",
				"price = @price_cent @field 1", "item_id = @mul @field 1 2" };
		for (String mapping : mappings) {
			try {
				map(mapping, "x;y", "2");
				fail(mapping);
			} catch (LogFormatException expected) {
			}
		}
	}

	@Test
	public void regExprGroupOutsideTheMatchGivesEmptyValue() {
		StarConfig config = new StarConfig("topo");
		config.addAttribute("LogType", "flow");
		config.addAttribute("input_field", "url");
		config.addAttribute("output_field", "shop_id");
		config.addAttribute("regexpr_shop_id", "1,//shop(\\d+)?\\.");
		RegExprProcessor processor = new RegExprProcessor();
		processor.config(config);
		processor.open(1);
		FlowStarLog.Builder log = FlowStarLog.newBuilder().setUrl("http://shop.example.com/").setShopId("old");
		processor.process(log);
		assertEquals("", log.getShopId());
	}

	@Test
	public void oceanbaseLinesInMicroseconds() {
		StarConfig config = new StarConfig("topo");
		config.addAttribute("LogType", "business");
		config.addAttribute("seperators", "%09");
		config.addAttribute("mapping_ob", "order_id = @field 4");
		OceanbaseLogBuilder builder = new OceanbaseLogBuilder();
		builder.config(config);
		List<GeneratedMessage> logs = builder.build("ob", "1700000000123456:1\tdb\tUPDATE\to9\n1:1\tdb\tDELETE\to8".getBytes());
		assertEquals(1, logs.size());
		BusinessStarLog log = (BusinessStarLog) logs.get(0);
		assertEquals(1700000000123L, log.getOrderModifiedT());
		assertEquals("update", log.getDbAction());
		assertEquals("o9", log.getOrderId());
		assertEquals(0, builder.getErrorCount());
	}

	@Test
	public void priorityNodesComeOutInTimeOrder() {
		PriorityQueue<PriorityNode> flows = new PriorityQueue<PriorityNode>();
		PriorityQueue<PriorityNode> orders = new PriorityQueue<PriorityNode>();
		for (long ts : new long[] { 3000000000L, 1, 2 }) {
			flows.add(new PriorityNode(FlowStarLog.newBuilder().setTs(ts).build()));
			orders.add(new PriorityNode(BusinessStarLog.newBuilder().setOrderModifiedT(-ts).build()));
		}
		for (long ts : new long[] { 1, 2, 3000000000L })
			assertEquals(ts, flows.poll().getTime());
		for (long ts : new long[] { -3000000000L, -2, -1 })
			assertEquals(ts, orders.poll().getTime());
	}
}
