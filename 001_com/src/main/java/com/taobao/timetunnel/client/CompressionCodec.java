package com.taobao.timetunnel.client;

import java.util.Iterator;

/**
 * 
 *   For implementation of this Interface , there will be a empty Constructor.
 * 
 */
public interface CompressionCodec {

	/**
	 * CodecLoader creates implementations by reflection, which is why they need a no-argument
	 * constructor.
	 */
	String getName();

	byte[] compress(Iterator<byte[]> datas);

	Iterator<byte[]> decompress(byte[] datas);

}
