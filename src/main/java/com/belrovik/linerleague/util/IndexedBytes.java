/*
 * Mutable holder that pairs a byte array with an int index and checks neither.
 */
package com.belrovik.linerleague.util;

import java.io.Serializable;

public final class IndexedBytes implements Serializable {

	private byte[] data;
	private int index;

	/**
	 * Leaves data null and index 0 until the setters run.
	 */
	public IndexedBytes() {}
	
	public IndexedBytes(byte[] data, int index) {

		this.data = data;
		this.index = index;
	}

	public void clearData() {
		data = null;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getIndex() {
		return index;
	}

	public byte[] getData() {
		return data;
	}
}
