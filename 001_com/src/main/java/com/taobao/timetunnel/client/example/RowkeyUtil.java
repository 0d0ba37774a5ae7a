/*
 * Converts between a 16-byte rowkey and its dash-separated text form of four numbers: partition
 * id, timestamp, server id and sequence. These are written big-endian in 2, 8, 4 and 2 bytes.
 */
package com.taobao.timetunnel.client.example;

/**
 * tt rowkey convert tool<br>
 *  16 bytes: 2 | 8 | 4 | 2 = pid | timestamp | server id | sequenceId
 *
 */
public class RowkeyUtil {
	
	public static final String ROWKEY_SPLIT = "-";
	
	public static byte[] toActualRowkey(String humanReadable){
		String[] items = humanReadable.split(ROWKEY_SPLIT);
		// Fields beyond the fourth are ignored. Fewer than four raise IllegalArgumentException,
		// and a non-numeric field raises NumberFormatException from the parse calls.
		if(items != null && items.length >= 4){
			byte[] rowkey = new byte[16];
			
			//pid
			short s = Short.parseShort(items[0]);
			// The high byte comes first, so pid 64 gives the bytes 0x00 and 0x40.
			rowkey[0] = (byte)((s>>8)&0xFF);
			rowkey[1] = (byte)(s&0xFF);
			
			//timestamp
			long l = Long.parseLong(items[1]);
			int c = 2;
			for(int i = 0; i < 8; i++){
				// Shifts of 56, 48, and so on down to 0 put the most significant byte at index 2
				// and the least significant at index 9.
				rowkey[c++] = (byte)(l >>> (56 - i * 8));
			}
			
			//server id
			int concatFileId = Integer.parseInt(items[2]);
			c = 10;
			for(int i = 0; i < 4; i++){
				rowkey[c++] = (byte)(concatFileId >>> (24 - i * 8));
			}
			
			//sequence
			s = Short.parseShort(items[3]);
			rowkey[14] = (byte)((s>>8)&0xFF);
			rowkey[15] = (byte)(s&0xFF);
			
			return rowkey;
		}else{
			throw new IllegalArgumentException("Rowkey format error: "+ humanReadable);
		}
	}
	
	public static String toHumanReadable(byte[] key){
		byte[] b1 = new byte[]{key[0],key[1]};
		byte[] b2 = new byte[]{key[2],key[3],key[4],key[5],key[6],key[7],key[8],key[9]};
		byte[] b3 = new byte[]{key[10],key[11],key[12],key[13]};
		byte[] b4 = new byte[]{key[14],key[15]};
		
		StringBuilder sb = new StringBuilder();
		sb.append(BytesUtil.toShort(b1)).append(ROWKEY_SPLIT).append(BytesUtil.toLong(b2)).append(ROWKEY_SPLIT).append(BytesUtil.toInt(b3)).append(ROWKEY_SPLIT).append(BytesUtil.toShort(b4));
		return sb.toString();
	}
	
	public static void main(String[] args){
		
		System.out.println(RowkeyUtil.toHumanReadable(RowkeyUtil.toActualRowkey("64-1313647645000-0-0")));
	}
}
