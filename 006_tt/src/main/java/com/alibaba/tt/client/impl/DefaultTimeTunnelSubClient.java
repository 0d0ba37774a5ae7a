/*
 * Fetches messages from a broker partition by read position and turns them into Message objects,
 * decompressing the payloads if asked. The constructor reads tt_decompress_concurrent_num and
 * creates a fixed decompression pool only when the value is above 1; otherwise decompression runs
 * inline. The active-mode iterator calls one of three broker getters, deserializes TTMessages, and
 * picks the meta-only, inline or pooled converter. It advances the read position only after
 * conversion succeeds. The converters share the checksum check, doDecompress, getMessages, and the
 * day-rotation marker that is added when a batch is empty at exactly local midnight. close raises
 * the shutdown flag, which the pooled converter polls while it waits, and then stops the pool.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.TTCompressException;
import com.alibaba.timetunnel.compress.TTCompressNotSupportException;
import com.alibaba.timetunnel.crc.TTCrcException;
import com.alibaba.timetunnel.utils.CrcUtils;
import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.ReadPosition;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelSubClient;
import com.alibaba.tt.client.Tunnel;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.RowkeyUtil;
import com.alibaba.tt.util.Util;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.taobao.timetunnel.thrift.broker.BrokerGetService;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Content;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.TTMessages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTimeTunnelSubClient extends BaseTimeTunnelClient implements TimeTunnelSubClient {
	
	private static Logger LOG = LoggerFactory.getLogger(DefaultTimeTunnelSubClient.class);
	/**
	 * Null unless the configured count is above 1; the default "0" and a value of "1" both give
	 * null, which routes conversion through convertToList.
	 */
	private final ThreadPoolExecutor decompressThreadPool;
	/**
	 * Set by close and read by the waiting loop in convertToListConcurrent. volatile makes the
	 * change visible to a thread that is blocked on futures there.
	 */
	private volatile boolean shutdown = false;
	public DefaultTimeTunnelSubClient(Tunnel tunnel) {
		super(tunnel);
		// Integer.parseInt throws NumberFormatException if the configured value is not an integer,
		// so construction fails.
		int threadNum = Integer.parseInt(Config.getWithDefault("tt_decompress_concurrent_num", "0"));
		if (threadNum > 1) {
			LOG.info("TT subClient open concurrent, threadNum=" + threadNum);
			decompressThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadNum, Util.newThreadFactory(
					tunnel.getSubscriberId() + "_Decompress_" + threadNum));
		} else {
			decompressThreadPool = null;
		}
	}
	@Override
	public void init() throws InterruptedException, TimeTunnelException {
		super.init();

	}

	/**
	 * LOG解压缩后，使用嵌套的Iterator，解决多次解压缩，建立iterator列表的问题
	 */
	class NestedIterator implements Iterator<Message>{
		/**
		 * iter walks the raw content byte arrays. decompressedIter, once set, is drained before
		 * iter is used again, which puts decompressed output in front of any raw elements still
		 * left in iter.
		 */
		Iterator<byte[]> iter;
		Iterator<byte[]> decompressedIter;
		Map<String, String> props;
		
		NestedIterator(Iterator<byte[]> iter, Map<String, String> props) {
			this.iter = iter;
			this.props = props;
		}

		@Override
		public boolean hasNext() {
			if(decompressedIter!=null){
				if(decompressedIter.hasNext()){
					return true;
				}else{
					decompressedIter=null;
				}
			}
			return iter.hasNext();
		}

		@Override
		public Message next() {
			// Depends on hasNext having cleared an exhausted decompressedIter. Calling next
			// without hasNext after the decompressed items run out goes to the exhausted iterator
			// rather than to iter.
			if(decompressedIter!=null){
				return new Message(decompressedIter.next(), props);
			}else{
				return new Message(iter.next(), props);
			}
			
		}

		@Override
		public void remove() {
			
		}

		/**
		 * Called after doDecompress has already taken the compressed element through next(), so
		 * that element is never yielded itself.
		 */
		public void setNestedIterator(Iterator<byte[]> more) {
			this.decompressedIter = more;
			
		}
		
	}

	@Override
	public Iterator<Message> iterator(int size, String filter,int rpcTimeout) {
		// Passive mode always throws IllegalStateException; the no-argument iterator below also
		// ends up here.
		throw new IllegalStateException("客户端被动模式已经废弃");
	}

	public Iterator<Message> iterator() {
		return iterator(tunnel.getMaxGetMsgs(), null, 0);
	}

	@Override
	public Iterator<Message> iterator(final Partition partition,final ReadPosition offset,long timestamp,final int num,final String filter, int rpcTimeout, final boolean needCompressedData, final boolean onlyMeta) throws TimeTunnelException {
		// A subscriber id that is only whitespace counts as missing.
		if (tunnel.getSubscriberId() == null || tunnel.getSubscriberId().trim().equals("")) {
			throw new IllegalStateException("没有订阅ID，请设置");
		}
		if(offset==null||offset.current()==null){
			throw new NullPointerException("消费者在主动模式下初始读取位置偏移对象不能为空");
		}
		// Filled inside the callback, so it must be final to be captured; it is returned as an
		// iterator once the call succeeds.
		final List<Message> msgList = new ArrayList<Message>();
		boolean withRetry = true;
		// Repeats the whole broker call while the thrown TimeTunnelException reports isWithRetry.
		// Any other TimeTunnelException is rethrown, and this loop sets no limit on the number of
		// attempts.
		while (withRetry) {
			try {
				execute(getBroker(partition.getPid()), rpcTimeout, new ThriftCallback<BrokerGetService.Client, Void>() {

					@Override
					@SuppressWarnings("deprecation")
					public Void execute(BrokerGetService.Client client) throws Failure, TException, TimeTunnelException {
						ByteBuffer buffer = null;
						// Meta-only reads have no filtered variant, so a filter is rejected before
						// any RPC is made.
						if (onlyMeta) {
							if (filter != null) {
								throw new TimeTunnelException("not support filter when only get meta info");
							}
							buffer = client.getMessagesMetaByOffset(tunnel.getTopic(), getToken(), tunnel.getSubscriberId(),
									ThriftUtil.convertBytes(offset.current()), num, partition);
						} else {
							if (filter == null) {
								buffer = client.getMessagesByOffset(tunnel.getTopic(), getToken(), tunnel.getSubscriberId(),
										ThriftUtil.convertBytes(offset.current()), num, partition);
							} else {
								buffer = client.getMessagesByOffsetWithFilter(tunnel.getTopic(), getToken(), tunnel.getSubscriberId(),
										ThriftUtil.convertBytes(offset.current()), num, partition, filter);
							}
						}

						byte[] msgBytes = ThriftUtil.convertBytes(buffer);
						// A null or empty response yields one MessageOfInternalError carrying the
						// current position, and the position is not advanced.
						if (msgBytes != null && msgBytes.length != 0) {
							TTMessages messages = new TTMessages();
							ThriftUtil.deserialize(messages, msgBytes);
							
							if(onlyMeta){
								msgList.addAll(convertToListOnlyMeta(messages));
							}
							else if (decompressThreadPool == null) {
								msgList.addAll(convertToList(messages, needCompressedData));
							} else {
								msgList.addAll(convertToListConcurrent(messages, needCompressedData));
							}
							// Runs only after conversion succeeds, so a checksum or decompression
							// failure leaves the read position where it was and the same batch is
							// fetched again next time.
							offset.update(messages.getOffset());
						} else {
							msgList.add(new Message.MessageOfInternalError(RowkeyUtil.toStringRowkey(offset.current())));
						}
						return null;
					}
				});
				withRetry = false;
			} catch (TimeTunnelException e) {
				withRetry = e.isWithRetry();
				if (withRetry) {
					this.logger.info("查询客户端负载均衡");
				} else {
					throw e;
				}
			}
		}
		return msgList.iterator();
	}
	/**
	 * Returns one Message per property map, with null data, so only metadata comes back. If there
	 * are none, the same midnight check as in convertToList may add a day-rotation marker.
	 */
	private List<Message> convertToListOnlyMeta(TTMessages messages) throws TimeTunnelException {
		Iterator<ByteBuffer> messagesIter = messages.getMessagesIterator();
		Iterator<Map<String, String>> propsIter = messages.getPropertiesIterator();
		if (messagesIter == null) {
			LOG.warn("Impossible! messagesIter is null");
			return Collections.emptyList();
		}
		
		List<Message> result=new ArrayList<Message>();
		Map<String, String> props=null;
		while (propsIter.hasNext()) {
			props = propsIter.next();
			result.add(new Message(null, props));
		}
		
		if (result.size() == 0) {
			String offset=RowkeyUtil.toStringRowkey(messages.getOffset());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(RowkeyUtil.getTimeFromRowkey(offset)*1000L);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			if (hour == 0 && min == 0 && sec == 0) {
				LOG.info("MessageOfRotateDay" + calendar.getTime().toString());
				result.add(new Message.MessageOfRotateDay(offset));
			}
		}
		return result;
	}
	/**
	 * Deserializes each payload buffer into a Content and pairs it by position with the next
	 * property map. It verifies the checksum and, unless compressed data was requested, replaces
	 * the first element with its decompressed output before draining everything through
	 * getMessages.
	 */
	private List<Message> convertToList(TTMessages messages,boolean needCompressedData) throws TimeTunnelException {
		Iterator<ByteBuffer> messagesIter = messages.getMessagesIterator();
		Iterator<Map<String, String>> propsIter = messages.getPropertiesIterator();
		if (messagesIter == null) {
			LOG.warn("Impossible! messagesIter is null");
			return Collections.emptyList();
		}

		List<Message> result=new ArrayList<Message>();
		// Only the compression key of column 1, "compress1", is checked; other columns are never
		// looked at here.
		int columnIndex = 1; 
		String compressPropKey = "compress" + columnIndex;
		
		while (messagesIter.hasNext()) {
			Map<String, String> props=null;
			if(propsIter!=null && propsIter.hasNext()){
				props = propsIter.next();
			}
			Content content=new Content();
			ByteBuffer buffer = messagesIter.next();
			try {
				ThriftUtil.deserialize(content, buffer);
			} catch (TException e) {
				throw new TimeTunnelException(e);
			}
			// The property map has already been taken from propsIter at this point, so skipping a
			// content with no contents keeps later payloads paired with their own maps.
			if(content.getContents()==null){
				continue;
			}
			//把byte[]转换成可迭代的Message消息
			List<byte[]> contentByteList = ThriftUtil.convertToByteArrayList(content.getContents());
			NestedIterator msgIter=new NestedIterator(contentByteList.iterator(),props);
			
			//校验payload checksum 只支持单字段格式
			checkPayloadChecksum(contentByteList, props);
			
			//是否需要解压
			boolean isMessageCompressed = isMessageCompressed(props, compressPropKey);
			// When the caller asks for compressed data, the raw bytes pass through unchanged and
			// getMessages marks them for decompression before use.
			if(!needCompressedData && isMessageCompressed){
				Iterator<byte[]> decompressIter = doDecompress(msgIter, props, compressPropKey);
				List<byte[]> decompressData = Lists.newArrayList();
				// If doDecompress returns null because a codec error was logged, an empty iterator
				// is installed. The compressed element then yields nothing, and only the raw
				// elements after it remain.
				msgIter.setNestedIterator(decompressIter==null?decompressData.iterator():decompressIter);
			}
				
			result.addAll(getMessages(needCompressedData, msgIter, isMessageCompressed));
		}
		
		//没有消息且偏移时间正好是零点时，返回换天标记
		if (result.size() == 0) {
			// Rowkey time is in seconds, so it is multiplied by 1000 for Calendar. The marker is
			// added only when the local time is exactly 00:00:00; one second later the result
			// stays empty.
			String offset=RowkeyUtil.toStringRowkey(messages.getOffset());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(RowkeyUtil.getTimeFromRowkey(offset)*1000L);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			if (hour == 0 && min == 0 && sec == 0) {
				LOG.info("MessageOfRotateDay" + calendar.getTime().toString());
				result.add(new Message.MessageOfRotateDay(offset));
			}
		}
		return result;
	}


	/**
	 * Verifies only the first byte array, so the contents list must not be empty when the checksum
	 * property is present. Both a mismatch and a TTCrcException end up as TimeTunnelException,
	 * which makes iterator fail without advancing the position.
	 */
	private void checkPayloadChecksum(List<byte[]> bytes, Map<String, String> props) throws TimeTunnelException {
		if(props != null && props.containsKey("__TT_R_PL_CHKS")){
			try {
				//payload的校验值只针对contentList首字段byte[]
				byte[] data = bytes.get(0);
				boolean isPass = CrcUtils.verifyCheckSum(data, props.get("__TT_R_PL_CHKS"), Config.getPayloadVerifyCheckSumStrategy());
				if (!isPass) {
					String info = String.format("row(%s) payload verify checksum(%s) fail.", props.get("__rowkey__"),props.get("__TT_R_PL_CHKS"));
					LOG.error(info);
					throw new TimeTunnelException(info);
				}
			} catch (TTCrcException e) {
				LOG.error("row(" + props.get("__rowkey__") + ") payload checksum has exception:" + e.getMessage(), e);
				throw new TimeTunnelException(e);
			}
		}
	}
	
	
	/**
	 * Takes the first element through msgIter.next() while decompressedIter is still null, so it
	 * reads from the raw iterator. An unsupported codec is rethrown, while any other compression
	 * error is logged and gives null.
	 */
	private Iterator<byte[]> doDecompress(NestedIterator msgIter, Map<String, String> props, String compressPropKey) throws TimeTunnelException {
		Iterator<byte[]> decompressIter = null;
			try {
				CompressionCodec codec = tunnel.getCompressionCodec(props.get(compressPropKey));
				decompressIter = codec.decompress(msgIter.next().getData());
			} catch (TTCompressNotSupportException e) {
				LOG.error("decompress not support: " + compressPropKey + " ; Exception=" + e.getMessage() + " ! message prop=" + props.toString());
				throw new TimeTunnelException(e);
			} catch (TTCompressException e) {
				LOG.error("get CompressionCodec error: " + e.getMessage() + " ! message prop=" + props.toString());
			}
		return decompressIter;
	}
	private boolean isMessageCompressed(Map<String, String> props,String compressPropKey) {
		// True only when the key is present, its value is non-empty, and the value is not the NONE
		// codec name.
		return props != null && props.containsKey(compressPropKey) && !CodecLoader.CompressNameEnum.NONE.getName().equals(props.get(compressPropKey)) && !Strings.isNullOrEmpty(props.get(compressPropKey));
	}
	
	/**
	 * Futures and ready message lists share one list in payload order and are resolved in that
	 * order, so output order matches input. Each content yields all its messages, as in
	 * convertToList.
	 */
	private List<Message> convertToListConcurrent(TTMessages messages, final boolean needCompressedData) throws TimeTunnelException {
		// Has the same structure as convertToList, but compressed contents are handed to the pool
		// as tasks while the other contents are drained at once.
		Iterator<ByteBuffer> messagesIter = messages.getMessagesIterator();
		Iterator<Map<String, String>> propsIter = messages.getPropertiesIterator();
		if (messagesIter == null) {
			LOG.warn("Impossible! messagesIter is null");
			return Collections.emptyList();
		}
		
		// Holds either a Future or a ready List for each content, in payload order; the resolution
		// loop below tells them apart with instanceof.
		List<Object> currentResult = Lists.newArrayList();
		List<Message> result=new ArrayList<Message>();
		int columnIndex = 1; 
		final String compressPropKey = "compress" + columnIndex;
		
		while (messagesIter.hasNext()) {
			Map<String, String> propsOri=null;
			if(propsIter!=null && propsIter.hasNext()){
				propsOri = propsIter.next();
			}
			Content content=new Content();
			ByteBuffer buffer = messagesIter.next();
			try {
				ThriftUtil.deserialize(content, buffer);
			} catch (TException e) {
				throw new TimeTunnelException(e);
			}
			if(content.getContents()==null){
				continue;
			}
			// A final copy of the per-content map so the task can capture it; every task gets its
			// own NestedIterator and map.
			final Map<String, String> props = propsOri;
			//把byte[]转换成可迭代的Message消息
			List<byte[]> contentByteList = ThriftUtil.convertToByteArrayList(content.getContents());
			final NestedIterator msgIter=new NestedIterator(contentByteList.iterator(),props);
			
			checkPayloadChecksum(contentByteList, props);
				
			final boolean isMessageCompressed = isMessageCompressed(props, compressPropKey);
			if(!needCompressedData && isMessageCompressed){
				// A closed client is reported as TimeTunnelException instead of submitting a task
				// to a pool that is being shut down.
				if(shutdown){
					throw new TimeTunnelException(String.format("SubClient(log=%s,subid=%s) has closed!", tunnel.getTTLog().getName(),tunnel.getTTLog().getSubid()));
				}
				currentResult.add(decompressThreadPool.submit(new Callable<List<Message>>() {
					@Override
					public List<Message> call() throws Exception {
						List<byte[]> decompressData = Lists.newArrayList();
						Iterator<byte[]> decompressIter = doDecompress(msgIter, props, compressPropKey);
						msgIter.setNestedIterator(decompressIter==null?decompressData.iterator():decompressIter);
						return getMessages(needCompressedData, msgIter, isMessageCompressed);
					}
				}));
			}else{
				currentResult.add(getMessages(needCompressedData, msgIter, isMessageCompressed));
			}
		}
		
		for(Object object:currentResult){
			if (object instanceof Future) {
				@SuppressWarnings("unchecked")
				Future<List<Message>> futureForthis=(Future<List<Message>>)object;
				// Waits in one-second slices so that close is noticed within about a second.
				// Example: a task that takes 3.5 s times out three times and then returns its
				// list. Interruption and task failure are both wrapped as TimeTunnelException.
				while (!shutdown) {
					try {
						result.addAll(futureForthis.get(1, TimeUnit.SECONDS));
						break;
					} catch (TimeoutException et) {
						continue;
					} catch (InterruptedException e) {
						throw new TimeTunnelException(e);
					} catch (ExecutionException e) {
						throw new TimeTunnelException(e);
					}
				}
				
				// A shutdown seen during the wait discards the messages already collected and
				// leaves the remaining futures unread.
				if(shutdown){
					throw new TimeTunnelException(String.format("SubClient(log=%s,subid=%s) has closed!", tunnel.getTTLog().getName(),tunnel.getTTLog().getSubid()));
				}
			} else {
				@SuppressWarnings("unchecked")
				List<Message> ready = (List<Message>) object;
				result.addAll(ready);
			}
		}
		//没有消息且偏移时间正好是零点时，返回换天标记
		if (result.size() == 0) {
			String offset=RowkeyUtil.toStringRowkey(messages.getOffset());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(RowkeyUtil.getTimeFromRowkey(offset)*1000L);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			if (hour == 0 && min == 0 && sec == 0) {
				LOG.info("MessageOfRotateDay" + calendar.getTime().toString());
				result.add(new Message.MessageOfRotateDay(offset));
			}
		}
		return result;
	}
	/**
	 * Takes every remaining element, for convertToList and convertToListConcurrent alike.
	 */
	private List<Message> getMessages(final boolean needCompressedData, final NestedIterator msgIter, final boolean isMessageCompressed) {
		List<Message> messages = new ArrayList<Message>();
		while (msgIter.hasNext()) {
			Message msg = msgIter.next();
			msg.addPropValue("__decompress_before_using__", String.valueOf(needCompressedData && isMessageCompressed));
			String tag=msg.getPropValue("__subtopic__");
			if(tag!=null && !tag.trim().equals("")){
				msg.setTag(tag);
			}
			messages.add(msg);
		}
		
		return messages;
	}
	@Override
	public void close() {
		// The flag is set before the pool is stopped so that waiting loops and new submissions see
		// the close first. shutdownNow then interrupts decompression tasks that are still running.
		shutdown = true;
		super.close();
		if (decompressThreadPool != null) {
			decompressThreadPool.shutdownNow();
		}
	}
	
}
