package com.cisco.wfframework.repository.object;

/**
 * One entry of an object repository listing: where the object is stored, its name, its create and
 * modify timestamps and the class name of the stored object.
 */
public class ObjectRepositoryEntry
{
	private String base;
	private String name;
	private String createTimestamp;
	private String modifyTimestamp;
	private String className;

	/**
	 * The timestamps are stored as the strings given; nothing is parsed or checked.
	 */
	public ObjectRepositoryEntry( String base, String name, String createTimestamp,
		String modifyTimestamp, String className )
	{
		this.base = base;
		this.name = name;
		this.createTimestamp = createTimestamp;
		this.modifyTimestamp = modifyTimestamp;
		this.className = className;
	}

	public String getName()
	{
		return name;
	}
}
