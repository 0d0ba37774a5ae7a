/*
 * Sends one tagged message through a producer. It then builds a consumer from the same
 * configuration plus a subscriber id, subscribes to a comma-separated tag list and prints every
 * payload it receives, forever. The producer and the consumer both come from the one session
 * factory instance.
 */
package com.taobao.timetunnel.client.example;

import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageConsumer;
import com.taobao.timetunnel.client.MessageProducer;
import com.taobao.timetunnel.client.SessionFactory;
import com.taobao.timetunnel.client.TimeTunnelClientException;
import com.taobao.timetunnel.client.TimeTunnelSessionFactory;
import com.taobao.timetunnel.client.conf.ConsumerConfig;
import com.taobao.timetunnel.client.conf.ProducerConfig;
import com.taobao.timetunnel.client.conf.TimeTunnelConfig;

import java.util.Iterator;

public class Helloworld {
	public static void main(String[] args) throws TimeTunnelClientException {
		TimeTunnelConfig config = new TimeTunnelConfig("demo_test1");
		config.setRouterURL(System.getProperty("tt.router", "router.example:9090"));
		config.setUser("ads");
		config.setPassword("YOUR_PASSWORD");

		SessionFactory sessionFactory = TimeTunnelSessionFactory.getInstance();
		// 通过ProducerConfig和SessionFactory生成一个producer实例
		ProducerConfig producerConfig = new ProducerConfig(config);
		MessageProducer producer = sessionFactory
				.createProducer(producerConfig);
		// 生成一条数据为“hello world”、tag为“tag1”的消息
		Message message = new Message(("hello world").getBytes(), "tag1", null);

		// 发送一条消息
		producer.send(message);

		// 通过ConsumerConfig和SessionFactory生成一个consumer实例
		ConsumerConfig consumerConfig = new ConsumerConfig(config);
		consumerConfig.setSubscriberId("demo_sub01");
		MessageConsumer consumer = sessionFactory
				.createConsumer(consumerConfig);
		// 订阅tag为“tag1”和“tag2”的消息
		consumer.subscribe("tag1,tag2");

		// 获取消息并遍历
		while (true) {
			// A fresh iterator is taken on each pass of the endless outer loop, so once one is
			// drained the consumer is asked again; the program stops only when it is killed.
			Iterator<Message> iterator = consumer.iterator();
			while (iterator.hasNext()) {
				Message msg = iterator.next();
				System.out.println(new String(msg.getData()));
			}
		}
	}
}
