/*
 * Growable byte stack whose top index starts at -1. It is also used as a pair list by adding row
 * and column bytes in turn, and its backing array is exposed for direct scans.
 */
package com.belrovik.linerleague.util;

import java.io.Serializable;

public class ByteStack implements Serializable {

	private byte[] data;
	private int top = -1;

	public ByteStack() {
		this(16);
	}

	public ByteStack(final int cap) {
		data = new byte[cap];
	}

	private void grow() {

		int cap = data.length;

		// Grows by half, so 16 becomes 24; capacities below 2 jump to 16.
		byte[] grown = new byte[cap < 2 ? 16 : cap + (cap >> 1)];

		// Callers have already advanced top, so top equals the old element count here.
		System.arraycopy(data, 0, grown, 0, top);

		data = grown;
	}	
	
	public void releaseBuffer() {
		data = null;
	}

	public void add(final byte b) {

		if (++top >= data.length)
			grow();

		data[top] = b;
	}
	
	public void addPair(final byte b1, final byte b2) {
		
		byte[] data = this.data;
		
		// Each byte checks capacity on its own, and the local array is read again after grow
		// because grow replaces it.
		if (++top >= data.length) {
			
			grow();
			
			data = this.data;
		}
		
		data[top] = b1;
				
		if (++top >= data.length) {
			
			grow();
			
			data = this.data;
		}
		
		data[top] = b2;
	}

	public void push(final byte b) {

		if (++top >= data.length)
			grow();

		data[top] = b;
	}

	public boolean isEmpty() {
		return top == -1;
	}

	public byte peek() {
		return data[top];
	}
	
	public byte peekBelow() {
		return data[top - 1];
	}

	public byte pop() {

		byte b = data[top];

		--top;

		return b;
	}

	/**
	 * Shifts every remaining byte down one slot, so the cost grows with size.
	 */
	public byte removeFirst() {
		
		byte[] data = this.data;

		byte first = data[0];

		for (int from = 1, to = 0, end = top + 1; from < end; ++from, ++to)
			data[to] = data[from];

		--top;
		
		return first;
	}

	public void clear() {
		top = -1;
	}

	public int size() {
		return top + 1;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] toArray() {
		
		int size = top + 1;
					
		byte[] array = new byte[size];
		
		System.arraycopy(this.data, 0, array, 0, size);
		
		return array;
	}
}
