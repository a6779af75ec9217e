/*
 * Maps a native connection status struct through JNA: a 64-byte buffer followed by eleven 32-bit
 * ints, laid out in the order getFieldOrder returns. JNA copies native memory into and out of
 * these public fields. Each name in the list must match a declared public field, and the list
 * order fixes each field's offset. toString prints every field on its own line between start and
 * end marker lines.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectionStatusStructure extends Structure {
	public byte[] szServerVersion = new byte[64];
	public int tConnect;
	public int lBytesReceived;
	public int lSequenceErrors;
	public int lOutOfSyncs;
	public int lRecords;
	public int lGoodResponse;
	public int lBadResponse;
	public int lHeadlineResponse;
	public int iReceptionState;
	public int iPasswordState;
	public int iConnectionState;
	
	/**
	 * A single static list shared by all instances; it is filled once in the static block and
	 * handed to JNA as the layout order.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	static {
		fieldOrder.add("szServerVersion");
        fieldOrder.add("tConnect");
        fieldOrder.add("lBytesReceived");
        fieldOrder.add("lSequenceErrors");
        fieldOrder.add("lOutOfSyncs");
        fieldOrder.add("lRecords");
        fieldOrder.add("lGoodResponse");
        fieldOrder.add("lBadResponse");
        fieldOrder.add("lHeadlineResponse");
        fieldOrder.add("iReceptionState");
        fieldOrder.add("iPasswordState");
        fieldOrder.add("iConnectionState");
	}
	
	@Override
	protected List<String> getFieldOrder() {
		// Returns the shared list itself, so a caller that changed it would change the layout
		// order for every instance.
		return fieldOrder;
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("connection_status tostring .............................................................. start");
		// The version buffer is printed as byte numbers through Arrays.toString, not decoded as
		// text.
		buff.append("\nszServerVersion:"+Arrays.toString(szServerVersion));
		buff.append("\ntConnect:"+tConnect);
		buff.append("\nlBytesReceived:"+lBytesReceived);
		buff.append("\nlSequenceErrors:"+lSequenceErrors);
		buff.append("\nlOutOfSyncs:"+lOutOfSyncs);
		buff.append("\nlRecords:"+lRecords);
		buff.append("\nlGoodResponse:"+lGoodResponse);
		buff.append("\nlBadResponse:"+lBadResponse);
		buff.append("\nlHeadlineResponse:"+lHeadlineResponse);
		buff.append("\niReceptionState:"+iReceptionState);
		buff.append("\niPasswordState:"+iPasswordState);
		buff.append("\niConnectionState:"+iConnectionState);
		buff.append("\nconnection_status tostring .............................................................. end");
		return buff.toString();
	}
}
