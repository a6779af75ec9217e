/*
 * Builds a JNA structure that carries a program name, build number, date and extra text to native
 * code. Its byte arrays are allocated once at their fixed sizes. The setters fill them in place,
 * after checking lengths, and convert a Date into the nested day, month and year fields.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbcApplicationVersionStructure extends Structure {
	/**
	 * JNA lays out native memory in the order of this list, which the static block fills.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();

	public static final int APPLICATION_PROGRAM_NAME_MAX_STRING_SIZE = 13;
	public static final int APPLICATION_MISC_MAX_STRING_SIZE = 5;

	public byte[] szProgramName;

	public short wBuildNumber;

	public SDateStructure sDate;

	public byte[] szMisc;

	public DbcApplicationVersionStructure() {
		szProgramName = new byte[APPLICATION_PROGRAM_NAME_MAX_STRING_SIZE];
		sDate = new SDateStructure();
		szMisc = new byte[APPLICATION_MISC_MAX_STRING_SIZE];
	}

	/**
	 * Parses text such as "03/07/1999" and passes the Date to the other overload. A ParseException
	 * becomes a DbcStructureException.
	 */
	public void setDate(String dateStr) throws DbcStructureException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			setDate(sdf.parse(dateStr));
		} catch (ParseException e) {
			throw new DbcStructureException("The date should be in the MM/dd/yyyy format", e);
		}
	}

	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		sDate.nDay = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar months start at zero, so one is added to store March as 3.
		sDate.nMonth = (byte) (calendar.get(Calendar.MONTH) + 1);
		sDate.nYear = (short) calendar.get(Calendar.YEAR);
	}

	public void setProgramName(String name) throws DbcStructureException {
		// The length is counted in bytes of the default charset. Only that many bytes are copied,
		// and the rest of the 13-byte array keeps its earlier contents.
		if (name.getBytes().length <= APPLICATION_PROGRAM_NAME_MAX_STRING_SIZE) {
			for (int i = 0; i < name.getBytes().length; i++) {
				this.szProgramName[i] = name.getBytes()[i];
			}
		} else {
			throw new DbcStructureException(
					"Program Name length should not be greater than" + APPLICATION_PROGRAM_NAME_MAX_STRING_SIZE);
		}
	}

	public void setExtraInfo(String extraInfo) throws DbcStructureException {
		if (extraInfo.getBytes().length <= APPLICATION_MISC_MAX_STRING_SIZE) {
			for (int i = 0; i < extraInfo.getBytes().length; i++) {
				this.szMisc[i] = extraInfo.getBytes()[i];
			}
		} else {
			throw new DbcStructureException(
					"Extra Information length should not be greater than" + APPLICATION_MISC_MAX_STRING_SIZE);
		}
	}

	public void setBuildNumber(int buildNumber) {
		// The cast keeps the low 16 bits, so 70000 is stored as 4464.
		this.wBuildNumber = (short) buildNumber;
	}

	@Override
	protected java.util.List<String> getFieldOrder() {
		return fieldOrder;
	}

	static {
		fieldOrder.add("szProgramName");
		fieldOrder.add("wBuildNumber");
		fieldOrder.add("sDate");
		fieldOrder.add("szMisc");
	}
}
