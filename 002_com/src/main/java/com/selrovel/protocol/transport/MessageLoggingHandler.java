/*
 * Renders LWP messages as readable multi-line log text on top of WireLoggingHandler, and gives raw
 * byte buffers empty text.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Message;
import com.selrovel.protocol.Request;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;

public class MessageLoggingHandler extends WireLoggingHandler {

	/**
	 * Registration, unregistration, user events, flush and exceptions are forwarded straight to
	 * the next handler without calling the superclass implementations.
	 */
	@Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        ctx.fireChannelRegistered();
    }

	@Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        ctx.fireChannelUnregistered();
    }

	@Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        ctx.fireUserEventTriggered(evt);
    }

	@Override
    public void flush(ChannelHandlerContext ctx) throws Exception {
		ctx.flush();
    }

	@Override
    protected String formatByteBuf(String eventName, ByteBuf buf) {
    	// Raw byte buffers produce empty text, so only decoded messages are rendered.
    	return "";
    }

	public static final char LF = '\n';

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
    protected String formatNonByteBuf(String eventName, Object msg) {
    	// Example: a request with header k holding [a, b] and a 12-byte raw body gives the lines:
    	// event name, "LWP " plus start line, k:a, k:b, len:12. The length comes from the raw
    	// buffer's readable bytes when there is one, else from the byte array, and the line is
    	// omitted when that array is empty.
    	if(msg instanceof Message) {
    		Message message = (Message)msg;
    		
    		StringBuilder sb = new StringBuilder(eventName).append(LF);
    		if(msg instanceof Request) {
    			sb.append("LWP").append(' ');
    		}
    		sb.append(message.startLine()).append(LF);
    		
    		Map<String, List<String>> headers = (Map)message.headers();
    		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				String key = header.getKey();
				for (String value : header.getValue()) {
					sb.append(key).append(':').append(value).append(LF);
				}
			}
    		ByteBuf byteBuf = message.body().rawByteBuf();
    		if(byteBuf != null) {
    			sb.append("len").append(':').append(byteBuf.readableBytes()).append(LF);
    		} else {
    			int length = message.body().bytes().length;
    			if(length > 0) {
    				sb.append("len").append(':').append(length).append(LF);
    			}
    		}
    	    return sb.toString();
    	}
        // Objects that are not LWP messages fall back to the superclass format.
        return super.formatNonByteBuf(eventName, msg);
    }

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		ctx.fireExceptionCaught(cause);
	}
	
    
}
