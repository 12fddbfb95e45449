/*
 * Holds the IDs of two sessions, current and last, in public fields with plain getters and
 * setters; both start as null.
 */
package com.pelrarix.pericoach.classes;

public class LastTwoSessionsIDs
{
	public String currentSessionID = null;
	public String lastSessionID = null;

	public String getCurrentSessionID()
	{
		return currentSessionID;
	}

	public String getLastSessionID()
	{
		return lastSessionID;
	}

	public void setCurrentSessionID(String currentSessionID)
	{
		this.currentSessionID = currentSessionID;
	}

	public void setLastSessionID(String lastSessionID)
	{
		this.lastSessionID = lastSessionID;
	}
}
