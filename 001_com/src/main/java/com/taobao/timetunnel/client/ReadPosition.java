/*
 * Wraps a row id byte array marking a read position; equals and hashCode compare array contents,
 * so two positions with equal bytes are equal.
 */
package com.taobao.timetunnel.client;

import java.io.Serializable;
import java.util.Arrays;

public class ReadPosition implements Serializable {
	private byte[] rowid;
	
	public ReadPosition() {
		rowid = null;
	}
	
	public ReadPosition(byte[] rowid) {
		this.rowid = rowid;
	}
	
	public void update(byte[] rowid) {
		this.rowid = rowid;
	}
	
	public byte[] current() {
		return rowid;
	}
	
	public String toString() {
		// Returns null, not the text "null", when no row id is set; otherwise decodes the bytes
		// with the platform default charset.
		if (rowid == null) return null;
		return new String(rowid);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		ReadPosition that = (ReadPosition) o;
		
		if (!Arrays.equals(rowid, that.rowid)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = (rowid != null ? Arrays.hashCode(rowid) : 0);
		return result;
	}
	
}
