/*
 * Runs a relay that takes messages on a TCP PULL socket and hands them over a ZeroMQ PUSH socket
 * to local IPC endpoints, one per consumer, each a file in /tmp/subscribe_forward/<port>. The
 * constructor parses the port and creates that directory. start() launches run() on a new thread
 * and binds this instance's own IPC endpoint, named by its id, in the same directory. The receive
 * methods read from that endpoint, so start() must be called first. While the TCP port is held
 * elsewhere, run() keeps retrying the bind, and this instance only consumes what another process's
 * relay forwards to it.
 */
package com.cyrarex.lz.star;

import com.cyrarex.lz.star.output.PriorityNode;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zeromq.ZMQ;
import org.zeromq.ZMQ.Context;
import org.zeromq.ZMQ.Socket;

public class StarLogStormSubscriber implements Runnable {

	private static Log LOG = LogFactory.getLog(StarLogStormSubscriber.class);

	private int port;
	private Socket socket;
	private String myid;
	/**
	 * File names in the forward directory already connected to the PUSH socket; it persists across
	 * rebinds and is only touched by the run() thread.
	 */
	private Set<String> connected = new HashSet<String>();

	private File forwardIPCDir;

	public StarLogStormSubscriber(String hostAndPort, String id) {
		hostAndPort = hostAndPort.trim();
		myid = id.trim();
		int portStart = hostAndPort.indexOf(':');
		// A missing colon gives -1 and a leading colon gives 0, so ":9000" is rejected; the host
		// part is otherwise ignored, since run() binds on all interfaces.
		if (portStart <= 0)
			throw new IllegalStateException("Missing port for" + hostAndPort);
		port = Integer.parseInt(hostAndPort.substring(portStart + 1).trim());

		forwardIPCDir = new File("/tmp/subscribe_forward/" + port);
		forwardIPCDir.mkdirs();
		if (!forwardIPCDir.exists())
			throw new IllegalStateException(forwardIPCDir + "，文件不存在");

	}

	@Override
	public void run() {
		Context context = ZMQ.context(1);
		Socket recvSocket = null;

		while (true) {

			String s = String.format("tcp://*:%d", port);
			try {
				LOG.info(String.format("(id=%s)before bind at %s", myid, s));
				recvSocket = context.socket(ZMQ.PULL);
				recvSocket.bind(s);
				LOG.info(String.format("(id=%s) bind at %s", myid, s));
			} catch (Exception e) {
				LOG.info(String.format("(id=%s)failed binding at %s, retry", myid, s));
				if (recvSocket != null) {
					recvSocket.close();
					recvSocket = null;
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ee) {
				}
				continue;
			}

			Socket forwardSocket = context.socket(ZMQ.PUSH);
			forwardSocket.setHWM(1);
			// Zero makes the first received message always trigger a directory scan.
			long lastTime = 0;
			while (true) {
				// Blocks until a message arrives, so new endpoints are only picked up when traffic
				// flows.
				byte[] recv = recvSocket.recv(0);
				// every 3 seconds, connect to any newly appeared local subscriber endpoints
				if ((System.currentTimeMillis() - lastTime) > 3000) {
					lastTime = System.currentTimeMillis();
					// With no endpoint connected yet, the received message is held here while the
					// directory is rescanned every 3 seconds.
					while (true) {
						// Each entry name is taken as a consumer id, matching the endpoint path
						// that start() binds.
						for (String id : forwardIPCDir.list()) {
							if (!connected.contains(id)) {
								String s1 = String.format("ipc://%s/%s", forwardIPCDir.getPath(), id);
								forwardSocket.connect(s1);
								LOG.info(String.format("connected(id = %s forward):%s", myid, s1));
								connected.add(id);
							}
						}
						if (!connected.isEmpty())
							break;

						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}

					}
				}
				// PUSH spreads messages round-robin over the connected endpoints, so each message
				// goes to one consumer, not all.
				forwardSocket.send(recv, 0);

			}
		}
	}

	public void start() {
		Thread t = new Thread(this);
		t.start();
		Context context = ZMQ.context(1);
		socket = context.socket(ZMQ.PULL);
		// This path is the file that run() later finds in the directory listing and connects to.
		String s = String.format("ipc://%s/%s", forwardIPCDir.getPath(), myid);
		try {
			socket.bind(s);
		} catch (Exception e) {
			throw new IllegalStateException("[StarLogStormSubscriber]:" + e);
		}

		LOG.info(String.format("bind at %s", s));
	}

	public void stop() {
		if (socket != null)
			socket.close();
	}

	public byte[] receive(boolean noblock) throws InvalidProtocolBufferException {
		return socket.recv(noblock ? ZMQ.NOBLOCK : 0);
	}

	public StarLogProtos.FlowStarLog receiveFlowLog(boolean noblock) throws InvalidProtocolBufferException {
		byte[] recv = socket.recv(noblock ? ZMQ.NOBLOCK : 0);
		if (recv == null)
			return null;
		return StarLogProtos.FlowStarLog.parseFrom(recv);
	}

	public StarLogProtos.BusinessStarLog receiveBusinessLog(boolean noblock) throws InvalidProtocolBufferException {
		byte[] recv = socket.recv(noblock ? ZMQ.NOBLOCK : 0);
		if (recv == null)
			return null;
		return StarLogProtos.BusinessStarLog.parseFrom(recv);
	}

	public static void main(final String[] args) throws Exception {

		if (args.length < 4) {
			System.out.println("Usage BroadcastLogOutput host:port id [flow|business] queue-size");
			return;
		}
		final StarLogStormSubscriber subscriber = new StarLogStormSubscriber(args[0], args[1]);


		final boolean isFlow = args[2].equals("flow");

		try{
			subscriber.start();
		}catch(Exception e) {
		 	System.err.println("[SUGGESTION] Could not bind!, please delete /tmp/subscribe_forward/"+ args[1] + " and try again using 'admin' account.");
		 	System.exit(1);
		}

		System.out.println("Running StarLogSubscriber on " + args[0]);
		long count = 0;
		PriorityQueue<PriorityNode> queue = new PriorityQueue<PriorityNode>();
		int QueueSize = Integer.parseInt(args[3]);
		do {
			PriorityNode node;
			if (isFlow) {
				node = new PriorityNode(subscriber.receiveFlowLog(false));
			} else {
				node = new PriorityNode(subscriber.receiveBusinessLog(false));
			}
			// Size is checked before adding, so the queue holds up to QueueSize+1 nodes; with
			// queue-size 2, printing starts once 3 nodes are held, and each later message prints
			// the head by PriorityNode's ordering.
			if (queue.size() > QueueSize) {
				System.out.println(queue.poll().getLog());
			}

			queue.add(node);
			count++;
			if (count % 10000 == 0) {
				System.out.println(count + " received");
			}
		} while (true);
	}
}
