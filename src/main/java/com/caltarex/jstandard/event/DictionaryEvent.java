package com.caltarex.jstandard.event;

/**
 * Encapsulated class that contains the information regarding the 
 * data dictionary in  XML format.
 *  
 */
public class DictionaryEvent extends StatusEvent {

	private static final long serialVersionUID = -727712266474356833L;
	
	/**
	 * All fields are set once in the constructor, and no setters exist, so they are fixed for the
	 * life of the event.
	 */
	private long flags;
	private int  version;
	private String dictionary;
	/**
	 * Stored as passed in. Whether the dictionary text is complete is known only from this flag.
	 */
	private boolean fullDictionary;

	/**
	 * The constructor.
	 * @param source  Source from which the event was sent.
	 * @param status  Dictionary event type as defined by StatusEnum.TYPE.
	 * @param version  Dictionary version.
	 * @param flags  Dictionary properties flags.
	 * @param dictionary  Dictionary information in XML format.
	 */
	public DictionaryEvent(Object source, StatusEnum.TYPE status, 
			int version, long flags, 	String dictionary, boolean fullDictionary ) {
		super(source, status);
		this.version 	 = version;
		this.flags 		 = flags;
		this.dictionary = dictionary;
		this.fullDictionary = fullDictionary;
	}

	/**
	 * Gets the dictionary version.
	 * @return  Dictionary version.
	 */
	public int getVersion() {
		return this.version;
	}

	/**
	 * Gets the dictionary properties flags.
	 * @return  Dictionary properties flags.
	 */
	public long getFlags() {
		return this.flags;
	}
		
	/**
	 * Gets the dictionary in XML format.
	 * @return The dictionary in XML format.
	 */
	public String getDictionary() {
		return this.dictionary;
	}

	public boolean isFullDictionary() {
		return fullDictionary;
	}
}
