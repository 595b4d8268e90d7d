/*
 * Declares a date-time value with fields down to microseconds and a UTC flag, set either field by
 * field or from Unix seconds.
 */
package com.velvevel.talk.api;

public interface IDateTime {
	void Release();
	int Year();
	int Month();
	int Day();
	int Hour();
	int Minute();
	int Second();
	int Millisecond();
	int Microsecond();
	boolean IsUTC();
	boolean IsValid();
	void SetDate(int nYear,  
	            int nMonth, 
	            int nDay, 
	            int nHour, 
	            int nMinute, 
	            int nSecond,
	            int nMillisecond,
	            int nMicrosecond,
	            boolean bUTC);

	/**
	 * ToUTC and ToLocal return a boolean, while UTC and Local return a separate IDateTime.
	 */
	boolean ToUTC();
	boolean ToLocal();
	IDateTime UTC();
	IDateTime Local();
	void SetDate(long unixTimestampInSeconds);
	long UnixTimestamp();
}
