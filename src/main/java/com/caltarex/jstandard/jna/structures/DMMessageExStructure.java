/*
 * Maps a native message struct through JNA: a 56-byte and a 256-byte text buffer, a status type, a
 * bitmap int and an inline array of four ints, in the order getFieldOrder returns. toString
 * decodes both buffers as zero-terminated strings.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DMMessageExStructure extends Structure {
	public byte[] szText1 = new byte[56];
	public byte[] szText2 = new byte[256];
	public int iStatusType;
	public int dwBitmap;
	public int[] dwArgs = new int[4];
	
	private static List<String> fieldOrder = new ArrayList<String>();
	static {
		fieldOrder.add("szText1");
        fieldOrder.add("szText2");
        fieldOrder.add("iStatusType");
        fieldOrder.add("dwBitmap");
        // dwArgs is an inline array of four ints, taking 16 bytes in the native layout.
        fieldOrder.add("dwArgs");
	}
	
	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}

	@Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Native.toString stops at the first zero byte and decodes with JNA's default encoding, so
        // a buffer with no zero byte is read in full.
        tsb.append("szText1", Native.toString(szText1));
        tsb.append("szText2", Native.toString(szText2));
        tsb.append("iStatusType", iStatusType);
        tsb.append("dwBitmap", dwBitmap);
        tsb.append("dwArgs", Arrays.toString(dwArgs));
        return tsb.toString();
    }
}
