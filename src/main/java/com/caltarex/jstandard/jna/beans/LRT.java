/*
 * Plain holders for a typed record: LRTH carries a type, a format and a length, and each nested
 * subclass adds a payload of fixed width (LRTH_BASELONG adds a base byte as well). Each size
 * constant is the header's 8 bytes (2+2+4) plus that payload width, for example 8+1=9 for a byte
 * or 8+4+1=13 for an int with its base. A subclass constant hides the one in LRTH, so a reference
 * typed as LRTH reads 8 whatever the actual class.
 */
package com.caltarex.jstandard.jna.beans;

public final class LRT {
	public static class LRTH {

		private short wType;
		private short wFormat;
		private int dwLength;

		/**
		 * The size of this object
		 */
		public final static short size = 8;

		public void setType(short wType) {
			this.wType = wType;
		}

		public short getType() {
			return wType;
		}

		public void setFormat(short wFormat) {
			this.wFormat = wFormat;
		}

		public short getFormat() {
			return wFormat;
		}

		public void setLength(int dwLength) {
			this.dwLength = dwLength;
		}

		public int getLength() {
			return dwLength;
		}
	}

	public static final class LRTH_BYTE extends LRTH {
		public byte bData;

		public final static short size = 9;

		public void setData(byte data) {
			bData = data;
		}

		public byte getData() {
			return bData;
		}
	}

	public final static class LRTH_WORD extends LRTH {
		public short wData;

		public final static short size = 10;

		public void setData(short data) {
			wData = data;
		}

		public short getData() {
			return wData;
		}
	}

	public final static class LRTH_DWORD extends LRTH {
		public int dwData;

		public final static short size = 12;

		public void setData(int data) {
			dwData = data;
		}

		public int getData() {
			return dwData;
		}
	}

	public final static class LRTH_DOUBLE extends LRTH {

		public double dData;

		public final static short size = 16;

		/**
		 * A short argument widens to double, so 5 is stored as 5.0.
		 */
		public void setData(short data) {
			dData = data;
		}

		public void setData(double data) {
			dData = data;
		}

		public double getData() {
			return dData;
		}
	}

	public final static class LRTH_BASELONG extends LRTH {

		public int lData;
		public byte bBase;

		public final static short size = 13;

		public void setData(int data) {
			lData = data;
		}

		public int getData() {
			return lData;
		}

		public void setBase(byte base) {
			bBase = base;
		}

		public byte getBase() {
			return bBase;
		}
	}
}
