/*
 * Subscriber client that fetches messages from brokers over Thrift and returns each batch as an
 * iterator over a filled list. Every read builds a callback for one BrokerGetService call, turns
 * the reply into bytes, deserializes them as TTMessages and passes them to convertToList.
 * convertToList unpacks each Content and decompresses the first column when its properties name a
 * codec. Ack-style reads build a per-thread token and use the shared ackOrNotsMapping to add a
 * not-ack mark after a failed call. Offset-style reads write the broker's returned offset back
 * into the caller's ReadPosition and repeat the call while the thrown TimeTunnelException asks for
 * a retry.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.CompressionCodec;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.PerfsDataCollector;
import com.taobao.timetunnel.client.ReadPosition;
import com.taobao.timetunnel.client.TimeTunnelException;
import com.taobao.timetunnel.client.TimeTunnelSubClient;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.thrift.broker.BrokerGetService;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Content;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.TTMessages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

public class DefaultTimeTunnelSubClient extends BaseTimeTunnelClient implements
		TimeTunnelSubClient {

	/**
	 * Keyed by Utils.getThreadId(). A key is added when an ack call throws TException and is
	 * removed after a later call succeeds. While the key is present, the thread's token carries
	 * Utils.getNotAckMark(). The stored value is always FALSE; only the key's presence is read.
	 */
	private Map<String, Boolean> ackOrNotsMapping = new ConcurrentHashMap<String, Boolean>();

	
	public DefaultTimeTunnelSubClient(Tunnel tunnel) {

		super(tunnel);

		// The collector's probe sends its data to a random broker from the mapping, using the
		// connect timeout as the call timeout.
		this.perfs = new PerfsDataCollector(tunnel.getTopic(), tunnel
				.getProbeInterval()) {
			@Override
			public void probe(final String data) {
				execute(getMapping().getRandomBroker(), tunnel
						.getConnectTimeout(),
						new ThriftCallback<BrokerGetService.Client>() {
							public Object execute(final BrokerGetService.Client client)
									throws Failure, TException {
								client.probe(data);
								return null;
							}
						});
			}
		};
	}

	@Override
	public void init() {
		super.init();
		// The collector is built in the constructor but only starts probing here, after the base
		// client is initialised.
		this.perfs.start();
	}

	/**
	 * 消费指定分区上的数据。
	 * 
	 * @param partition
	 *            数据所属的分区对象。
	 * @param numOfMessages
	 *            最多返回的消息数。
	 * @param rpc_timeout
	 *            超时时间。
	 * @return 数据的迭代器。
	 */
	public Iterator<Message> iterator(final Partition partition,
			int numOfMessages, final int rpc_timeout) {

		// The null filter is passed straight through to ackAndGet.
		return iterator(partition, numOfMessages, null, rpc_timeout);
	}

	/** ******************TODO:暂时只支持返回列表中第1列的属性************************ */
	public Iterator<Message> iterator(final Partition partition,
			final int numOfMessages, final String filter, final int rpc_timeout) {

		// Only a passive-mode tunnel may read without an offset; otherwise the call fails before
		// any broker is contacted.
		if (!this.tunnel.isPassiveMode()) {
			throw new IllegalStateException(
					"Subscriber in active mode can't read by without offset");
		}

		// Filled from inside the callback. It stays empty when the broker returns no bytes, so the
		// caller gets an empty iterator rather than null.
		final List<Message> msgList = new ArrayList<Message>();

		execute(getBroker(partition.getPid()), rpc_timeout,
				new ThriftCallback<BrokerGetService.Client>() {
					public Object execute(final BrokerGetService.Client client)
							throws Failure, TException {
						ByteBuffer buffer = null;
						TTMessages messages = new TTMessages();
						String threadId = Utils.getThreadId();
						try {
							// The token is getToken() followed by the thread id, so each thread
							// acks separately. If this thread's previous call threw, the not-ack
							// mark is appended too.
							if (ackOrNotsMapping.containsKey(threadId)) {
								buffer = client.ackAndGet(tunnel.getTopic(),
										getToken() + threadId
												+ Utils.getNotAckMark(),
										numOfMessages, partition, filter);
							} else {
								buffer = client.ackAndGet(tunnel.getTopic(),
										getToken() + threadId, numOfMessages,
										partition, filter);
							}
							// Cleared only after ackAndGet returns, so a single failure causes one
							// not-ack call on the next successful attempt.
							ackOrNotsMapping.remove(threadId);
						} catch (TException e) {
							// The flag is recorded before rethrowing, so the next call from this
							// thread carries the not-ack mark.
							ackOrNotsMapping.put(threadId, Boolean.FALSE);
							throw e;
						}
						final byte[] msgBytes = ThriftUtil
								.convertBytes(buffer);

						// A null or empty payload means the batch is empty, and deserialization is
						// skipped.
						if (null == msgBytes || msgBytes.length == 0) {
							return null;
						}
						ThriftUtil.deserialize(messages, msgBytes);

						msgList.addAll(convertToList(messages));
						return null;
					}
				});

		return msgList.iterator();
	}

	/**
	 * Lazy form of convertToList's unpacking. It deserializes one content buffer at a time, pairs
	 * it with the next properties map, and serves that content's messages through a
	 * NestedIterator.
	 */
	class MessageIterator implements Iterator<Message> {

		NestedIterator msgIter = null;

		Iterator<ByteBuffer> contentIter = null;

		Iterator<Map<String, String>> propsIter = null;

		/**
		 * Stays at 1, so only the "compress1" property is consulted.
		 */
		int columnIndex = 1;

		MessageIterator(Iterator<ByteBuffer> contentIter,
				Iterator<Map<String, String>> propsIter) {
			this.contentIter = contentIter;
			this.propsIter = propsIter;
		}

		public boolean hasNext() {
			// Messages left in the current content are served first; the next content buffer is
			// read only when those run out.
			if (this.msgIter != null && this.msgIter.hasNext()) {
				return true;
			}

			if (this.contentIter == null) {
				return false;
			}

			if (this.propsIter != null) {
				this.propsIter.hasNext();
			}

			if (this.contentIter.hasNext()) {
				final Content content = new Content();

				ByteBuffer buffer = this.contentIter.next();

				Map<String, String> props = (this.propsIter != null ? this.propsIter
						.next()
						: null);
				try {
					ThriftUtil.deserialize(content, buffer);
				} catch (TException e) {
					throw new TimeTunnelException(e);
				}

				msgIter = new NestedIterator(content.getContents().iterator(),
						props);

				// When the props name a codec for column 1, the first element is the compressed
				// block. next() takes that block, and its decompressed arrays are served before
				// the content's remaining elements.
				if (props != null
						&& props.containsKey("compress" + columnIndex)) {
					CompressionCodec codec = tunnel
							.getCompressionCodec(props.get("compress"
									+ columnIndex));
					this.msgIter.setNestedIterator(codec.decompress(this.msgIter
							.next().getData()));
				}

				return this.msgIter.hasNext();
			}
			return false;
		}

		public Message next() {
			// Depends on hasNext having run first, since msgIter is only set there.
			return this.msgIter.next();
		}

		public void remove() {
		}
	}

	/**
	 * Yields Messages from one content's buffers, each carrying the same props map. While a
	 * decompressed iterator is set, its arrays come first; it is dropped once empty, and the raw
	 * buffers resume.
	 */
	class NestedIterator implements Iterator<Message> {
		Iterator<ByteBuffer> iter;

		Iterator<byte[]> decompressedIter;

		Map<String, String> props;

		NestedIterator(Iterator<ByteBuffer> iter, Map<String, String> props) {
			this.iter = iter;
			this.props = props;
		}

		public boolean hasNext() {
			if (decompressedIter != null) {
				if (decompressedIter.hasNext())
					return true;
				decompressedIter = null;
			}
			return iter.hasNext();
		}

		public Message next() {
			if (decompressedIter != null) {
				// Decompressed arrays are wrapped as they are, while raw elements are first
				// converted from ByteBuffer to byte[].
				return new Message(decompressedIter.next(), props);
			}
			return new Message(ThriftUtil.convertBytes(iter.next()), props);
		}

		public void setNestedIterator(Iterator<byte[]> more) {
			this.decompressedIter = more;
		}

		public void remove() {
		}
	}

	public Iterator<Message> iterator(final Partition partition,
			final ReadPosition offset, final int num, final int rpc_timeout) {

		return iterator(partition, offset, num, null, rpc_timeout);
	}

	public Iterator<Message> iterator(final Partition partition,
			final ReadPosition offset, final int num, final String filter,
			final int rpc_timeout) {
				
		// Rejected whenever the tunnel has a non-blank subscriber id.
		if(null!=tunnel.getSubscriberId()&&!"".equals(tunnel.getSubscriberId().trim())){
			throw new IllegalStateException("消费者在主动模式下不能调用被动模式的方法");
		}
		if (offset == null) {
			throw new NullPointerException("消费者在主动模式下时消费位置不能为空");
		}
		final List<Message> msgList = new ArrayList<Message>();
		// The whole broker call repeats while the thrown TimeTunnelException reports isWithRetry.
		// getBroker is called again on each pass, so a retry goes to whatever broker the mapping
		// returns at that time.
		boolean withRetry = true;
		while (withRetry) {

			try {
				execute(getBroker(partition.getPid()), rpc_timeout,
						new ThriftCallback<BrokerGetService.Client>() {
							public Object execute(
									final BrokerGetService.Client client)
									throws Failure, TException {
								ByteBuffer buffer = null;
								if (filter == null) {
									buffer = client.getMessagesByOffset(
											tunnel.getTopic(), getToken(), tunnel.getSubscriberId(),
											ThriftUtil
													.convertBytes(offset
															.current()), num,
											partition);
								} else {
									buffer = client
											.getMessagesByOffsetWithFilter(
													tunnel.getTopic(),
													getToken(), tunnel.getSubscriberId(), ThriftUtil
															.convertBytes(offset
																	.current()),
													num, partition, filter);
								}

								final byte[] msgBytes = ThriftUtil
										.convertBytes(buffer);

								if (null == msgBytes || msgBytes.length == 0) {
									return null;
								}
								getPerfs().logBytes(msgBytes.length);
								TTMessages messages = new TTMessages();
								ThriftUtil.deserialize(messages, msgBytes);
								// The reply's offset overwrites the caller's position, so the next
								// call with this ReadPosition starts from the offset the broker
								// sent.
								offset.update((messages.getOffset()));
								msgList.addAll(convertToList(messages));
								return null;
							}
						});
				withRetry = false;
			} catch (TimeTunnelException te) {
				withRetry = te.isWithRetry();
				if (withRetry) {
					logger.info("查询客户端负载均衡");
					continue;
				}
				// Errors that do not ask for a retry propagate, and any messages gathered so far
				// are discarded.
				throw te;
			}
		}

		return msgList.iterator();
	}

	public ReadPosition getOffset(final Partition partition,
			final long timestamp, final int rpc_timeout) {
		// Returns null when the broker sends an empty reply for the timestamp; otherwise the reply
		// bytes are wrapped in a ReadPosition.
		return (ReadPosition) execute(getBroker(partition.getPid()),
				rpc_timeout, new ThriftCallback<BrokerGetService.Client>() {
					public Object execute(final BrokerGetService.Client client)
							throws Failure, TException {
						final ByteBuffer buffer = client.getOffsetByTime(tunnel
								.getTopic(), getToken(), timestamp, partition);
						byte[] offset = ThriftUtil.convertBytes(buffer);
						if (null == offset || offset.length == 0) {
							return null;
						}
						return new ReadPosition(offset);
					}
				});
	}

	public Iterator<Message> iterator(final Partition partition,
			final int num, final long startTimestamp, final long endTimestamp,
			final String filter, final int rpc_timeout) {

		// Time-range read with no mode check and no retry loop; no ReadPosition is involved. Both
		// timestamps and num go to the broker in a single call.
		final List<Message> msgList = new ArrayList<Message>();

		execute(getBroker(partition.getPid()), rpc_timeout,
				new ThriftCallback<BrokerGetService.Client>() {
					public Object execute(final BrokerGetService.Client client)
							throws Failure, TException {
						ByteBuffer buffer = null;
						if (filter == null) {
							buffer = client.getMessagesByTimestamp(tunnel
									.getTopic(), getToken(), startTimestamp,
									endTimestamp, num, partition);
						} else {
							buffer = client.getMessagesByTimestampWithFilter(
									tunnel.getTopic(), getToken(),
									startTimestamp, endTimestamp, num,
									partition, filter);
						}
						final byte[] msgBytes = ThriftUtil
								.convertBytes(buffer);

						if (null == msgBytes || msgBytes.length == 0) {
							return null;
						}
						getPerfs().logBytes(msgBytes.length);
						TTMessages messages = new TTMessages();
						ThriftUtil.deserialize(messages, msgBytes);
						msgList.addAll(convertToList(messages));
						return null;
					}
				});

		return msgList.iterator();
	}

	public Iterator<Message> iterator(final int size, final String filter,
			final int rpc_timeout) {
		// Only a null subscriber id is rejected here; an empty string passes.
		if(null==tunnel.getSubscriberId()){
			throw new TimeTunnelException("消费者在被动模式下必须提供订阅ID");
		}
		String[] brokers = getMapping().getAllBrokers();
		// With no brokers known, an empty iterator is returned without any remote call.
		if (brokers.length == 0) {
			return Collections.<Message> emptyList().iterator();
		}
		List<String> brokerList = Arrays.asList(brokers);
		Iterator<String> brokerIter = brokerList.iterator();
		final List<Message> messagesList = new ArrayList<Message>();
		// Brokers are called one after another and all replies are appended to one list. A failure
		// on any broker propagates, so the brokers after it are not asked.
		while (brokerIter.hasNext()) {

			String broker = brokerIter.next();
			execute(broker, rpc_timeout,
					new ThriftCallback<BrokerGetService.Client>() {
						public Object execute(final BrokerGetService.Client client)
								throws Failure, TException {
							// Unlike the partition read, the not-ack flag is not cleared after
							// each broker; it is cleared once, after the loop.
							String threadId = Utils.getThreadId();
							ByteBuffer buffer = null;
							try {
								if (ackOrNotsMapping.containsKey(threadId)) {
									buffer = client.ackAndGet1(tunnel.getTopic(),
											getToken() + threadId+ Utils.getNotAckMark(), size, filter);									
								}else{
									buffer = client.ackAndGet1(tunnel.getTopic(),
											getToken() + threadId, size, filter);
								}
								
							} catch (TException e) {
								ackOrNotsMapping.put(threadId, Boolean.FALSE);
								throw e;
							}
							final byte[] msgBytes = ThriftUtil.convertBytes(buffer);
							if (null != msgBytes && msgBytes.length != 0) {
								getPerfs().logBytes(msgBytes.length);
								TTMessages messages = new TTMessages();
								ThriftUtil.deserialize(messages, msgBytes);
								messagesList.addAll(convertToList(messages));
								return null;
							}
							return null;
						}
					});
		}
		// The not-ack flag is dropped only after every broker's call has succeeded, so each
		// broker gets the not-ack token once after a failed pass.
		ackOrNotsMapping.remove(Utils.getThreadId());

		

		return messagesList.iterator();
	}

	public Iterator<Message> iterator() {
		// Uses the tunnel's maximum message count, no filter and a timeout of 0.
		return iterator(this.tunnel.getMaxGetMsgs(), null, 0);
	}

	public Iterator<Message> iterator(final int size, final int rpc_timeout) {
		return iterator(size, null, rpc_timeout);
	}

	public Iterator<Message> iterator(Partition partition,
			ReadPosition offset, long timestamp) {
		// Uses a default batch size of 10 and a timeout of 0.
		return iterator(partition, offset, timestamp, 10, 0);
	}

	public Iterator<Message> iterator(final Partition partition,
			final ReadPosition offset, final long timestamp, final int num,
			final int rpc_timeout) {

		return iterator(partition, offset, timestamp, num, null, rpc_timeout);
	}

	/** ******************TODO:暂时只支持返回列表中第1列的属性************************ */
	public Iterator<Message> iterator(final Partition partition,
			final ReadPosition offset, final long timestamp, final int num,
			final String filter, final int rpc_timeout) {
		if (tunnel.isPassiveMode()) {
			throw new IllegalStateException("消费者在被动模式下不能调用主动模式的方法");
		}
		if (offset == null) {
			throw new NullPointerException("消费者在被动模式下初始读取位置偏移对象不能为空");
		}
		// A position with no current bytes is first resolved from the timestamp through getOffset.
		// If the broker has no offset, an empty iterator is returned and offset is left unchanged.
		if (offset.current() == null) {
			ReadPosition pos = getOffset(partition, timestamp, rpc_timeout);
			if (pos == null || pos.current() == null) {
				return Collections.<Message> emptyList().iterator();
			}
			offset.update(pos.current());
		}
		final List<Message> msgList = new ArrayList<Message>();
		boolean withRetry = true;
		while (withRetry) {

			try {
				execute(getBroker(partition.getPid()), rpc_timeout,
						new ThriftCallback<BrokerGetService.Client>() {
							public Object execute(
									final BrokerGetService.Client client)
									throws Failure, TException {

								ByteBuffer buffer = null;

								if (filter == null) {
									buffer = client.getMessagesByOffset(
											tunnel.getTopic(), getToken(), tunnel.getSubscriberId(),
											ThriftUtil
													.convertBytes(offset
															.current()), num,
											partition);
								} else {
									buffer = client
											.getMessagesByOffsetWithFilter(
													tunnel.getTopic(),
													getToken(), tunnel.getSubscriberId(), ThriftUtil
															.convertBytes(offset
																	.current()),
													num, partition, filter);
								}

								final byte[] msgBytes = ThriftUtil
										.convertBytes(buffer);

								if (null == msgBytes || msgBytes.length == 0) {
									return null;
								}
								getPerfs().logBytes(msgBytes.length);
								TTMessages messages = new TTMessages();
								ThriftUtil.deserialize(messages, msgBytes);
								offset.update((messages.getOffset()));
								msgList.addAll(convertToList(messages));
								return null;
							}
						});
				withRetry = false;
			} catch (TimeTunnelException e) {
				withRetry = e.isWithRetry();
				if (withRetry) {
					logger.info("查询客户端负载均衡");
					continue;
				}
				throw e;
			}
		}

		return msgList.iterator();
	}

	/**
	 * Flattens TTMessages into Messages. Each element of the message list is a serialized Content
	 * whose contents are message bodies, matched by position with the properties list. A
	 * "compress1" property expands the first body into several messages. A non-blank
	 * "__subtopic__" property becomes the message's tag.
	 */
	private List<Message> convertToList(TTMessages messages) {
		Iterator<ByteBuffer> messagesIter = messages.getMessagesIterator();
		Iterator<Map<String, String>> propsIter = messages
				.getPropertiesIterator();
		if (messagesIter == null) {
			return Collections.<Message> emptyList();
		}
		List<Message> result = new ArrayList<Message>();
		int columnIndex = 1;
		while (messagesIter.hasNext()) {
			final Content content = new Content();
			ByteBuffer buffer = messagesIter.next();
			try {
				ThriftUtil.deserialize(content, buffer);
			} catch (TException e) {
				// A deserialization failure aborts the whole batch, and messages already converted
				// are dropped.
				throw new TimeTunnelException(e);
			}

			Map<String, String> props = null;
			// Props are optional and consumed in step with the contents; once they run out, the
			// remaining contents get null props.
			if (propsIter != null && propsIter.hasNext()) {
				props = propsIter.next();
			}
			NestedIterator msgIter = new NestedIterator(content.getContents()
					.iterator(), props);

			if (props != null && props.containsKey("compress" + columnIndex)) {
				CompressionCodec codec = tunnel.getCompressionCodec(props
						.get("compress" + columnIndex));
				msgIter.setNestedIterator(codec.decompress(msgIter.next()
						.getData()));
			}

			while (msgIter.hasNext()) {
				Message msg = msgIter.next();
				String tag = msg.getPropValue("__subtopic__");
				if (tag != null && !tag.trim().equals("")) {
					msg.setTag(tag);
				}
				result.add(msg);
			}
		}
		return result;
	}

}
