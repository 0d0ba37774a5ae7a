/*
 * Receives star logs on a TCP PULL socket that is bound lazily on the first receive call rather
 * than in start(), which does nothing. doReceive() binds under a lock so concurrent callers bind
 * once. The flow and business variants parse the raw bytes as the matching protobuf message,
 * returning null whenever doReceive() does.
 */
package com.cyrarex.lz.star;

import com.google.protobuf.InvalidProtocolBufferException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zeromq.ZMQ;
import org.zeromq.ZMQ.Context;
import org.zeromq.ZMQ.Socket;

public class StarLogSubscriber {

	private static Log LOG = LogFactory.getLog(StarLogSubscriber.class);

	private int port;
	private Socket socket;

	/**
	 * Set once the bind succeeds; after that, receive calls skip the bind loop entirely.
	 */
	private boolean binded = false;

	public StarLogSubscriber(String hostAndPort) {
		hostAndPort = hostAndPort.trim();
		// As in the relay subscriber, only the port after the colon is used; the socket binds on
		// every interface.
		int portStart = hostAndPort.indexOf(':');
		if (portStart <= 0)
			throw new IllegalStateException("Missing port for" + hostAndPort);
		port = Integer.parseInt(hostAndPort.substring(portStart + 1).trim());
	}

	public byte[] doReceive(boolean noblock) {
		while (!binded) {
		  synchronized(this){
		    // Rechecked inside the lock, so a thread that waited while another bound the socket
		    // does not bind again.
		    if (binded)
		      break;
			  Context context = ZMQ.context(1);
			  socket = context.socket(ZMQ.PULL);
			  String s = String.format("tcp://*:%d", port);
			  try {
			  	socket.bind(s);
			  	LOG.info(String.format("bind at %s", s));
			  	binded = true;
			  }catch(Exception e){
			  	// The failed socket and its context are released. In non-blocking mode a failed
			  	// bind returns null at once. In blocking mode the bind is retried every 3 seconds
			  	// without limit.
			  	socket.close();
			  	socket = null;
			  	context.term();
			  	if (noblock)
			  		return null;
			  }
		  }
		  // wait outside the lock before retrying a failed bind
		  if (!binded) {
		  	try {
		  		Thread.sleep(3000);
		  	} catch (InterruptedException ee) {
		  	}
		  }
		}
	  // In non-blocking mode this returns null when no message is waiting, and the parse methods
	  // pass that null on.
	  return socket.recv(noblock ? ZMQ.NOBLOCK : 0);
	}

	public void start() {
		  
	}

	public void stop() {
		if (socket != null)
			socket.close();
	}

	public StarLogProtos.FlowStarLog receiveFlowLog(boolean noblock) throws InvalidProtocolBufferException {
		byte[] recv = doReceive(noblock);
		if (recv == null)
			return null;
		return StarLogProtos.FlowStarLog.parseFrom(recv);
	}

	public StarLogProtos.BusinessStarLog receiveBusinessLog(boolean noblock) throws InvalidProtocolBufferException {
		byte[] recv = doReceive(noblock);
		if (recv == null)
			return null;
		return StarLogProtos.BusinessStarLog.parseFrom(recv);
	}

	public static void main(String[] args) throws Exception {

		if( args.length < 2 )
		{
			System.out.println("Usage BroadcastLogOutput host:port [flow|business]");
			return;
		}
		StarLogSubscriber subscriber = new StarLogSubscriber(args[0]);
		subscriber.start();

		boolean isFlow = args[1].equals("flow");
		System.out.println("Running StarLogSubscriber on " + args[0]);
		while (true) {
			if (isFlow) {
				System.out.println(subscriber.receiveFlowLog(false));
			} else {
				System.out.println(subscriber.receiveBusinessLog(false));
			}
		}
	}
}
