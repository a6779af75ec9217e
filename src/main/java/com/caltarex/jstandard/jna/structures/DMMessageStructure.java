/*
 * Maps through JNA a message struct with the same first three fields as DMMessageExStructure: two
 * text buffers and a status type. toString decodes each buffer up to its first zero byte.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

public class DMMessageStructure extends Structure {
	public byte[] szText1 = new byte[56];
	public byte[] szText2 = new byte[256];
	public int iStatusType;
	
	private static List<String> fieldOrder = new ArrayList<String>();
	static {
		fieldOrder.add("szText1");
        fieldOrder.add("szText2");
        // The list order must follow the native struct, because JNA assigns each field its offset
        // from this list.
        fieldOrder.add("iStatusType");
	}
	
	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("DMMessageStructure:szText1:" + Native.toString(szText1));
		buff.append("\nszText2:" + Native.toString(szText2));
		buff.append("\niStatusType:" + iStatusType);
		return buff.toString();
	}
}
