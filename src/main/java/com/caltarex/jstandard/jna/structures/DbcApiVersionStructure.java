package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A structure that holds the version information of the API
 */
public class DbcApiVersionStructure extends Structure {

	/**
	 * JNA lays out native memory in this order. Each name must match a public field, and the order
	 * must match the native struct.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	  
	static {
		fieldOrder.add("szDescription");
		fieldOrder.add("wBuildNumber");
		fieldOrder.add("cBuildType");
		fieldOrder.add("wApiSupport");
		fieldOrder.add("reserved");
	}
	
	/**
	 * These lengths set the inline array sizes, and with them the structure's native size.
	 */
	public static final int API_DESCRIPTION_MAX_STRING_SIZE = 128;
	public static final int API_RESERVED_MAX_STRING_SIZE = 255;

	/**
	 * General version and build information such Major version,Minor version,build and date.
	 */
	public byte[] szDescription;
	
	/**
	 * Build number.
	 */
	public short wBuildNumber;
	
	/**
	 * Build type.
	 */
	public byte cBuildType;
	
	/**
	 * API support version
	 */
	public short wApiSupport;
	
	/**
	 * Reserved
	 */
	public byte[] reserved;
	
	/**
	 * Creates a new DbcApiVersionStructure Object with default
	 * maximum field sizes.
	 */
	public DbcApiVersionStructure() {
		super();
		szDescription = new byte[API_DESCRIPTION_MAX_STRING_SIZE];
		reserved = new byte[API_RESERVED_MAX_STRING_SIZE];
	}
	
	/**
	 * 
	 * Creates a new DbcApiVersionStructure Object with the field sizes set.
	 * @param descriptionMax - the maximum size of the szDescription field.
	 * @param reservedMax - the maximum size of the reserved field.
	 */
	public DbcApiVersionStructure (int descriptionMax, int reservedMax) {
		// Sizes other than the defaults change the layout and must match the native side.
		super();
		szDescription = new byte[descriptionMax];
		reserved = new byte[reservedMax];
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		// Prints the byte values, not decoded text.
		tsb.append("szDescription", Arrays.toString(szDescription));
		tsb.append("wBuildNumber", wBuildNumber);
		tsb.append("cBuildType", cBuildType);
		tsb.append("wApiSupport", wApiSupport);
		tsb.append("reserved", Arrays.toString(reserved));
		return tsb.toString();
	}
	
	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}
}
