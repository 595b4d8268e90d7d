package com.velvevel.talk.api;

/**
 * GetId is the identifier. GetName is for display only.
 */
public interface IDevice
{
	void Release();

	/**
	 * @return The unique identifier for this device
	 */
	String GetId();

	/**
	 * The human readable name for this device
	 * @return The human readable name for this device
	 */
	String GetName();
}
