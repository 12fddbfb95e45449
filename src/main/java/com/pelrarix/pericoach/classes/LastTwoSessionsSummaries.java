/*
 * Pairs the summary lists of two sessions, current and last, so they can be passed around
 * together. Both fields are public and null until set. The setters store the list reference they
 * are given, so the caller's later changes to that list show through here.
 */
package com.pelrarix.pericoach.classes;

import com.pelrarix.pericoach.DataAccess.Entities.SessionSummary;

import java.util.List;

public class LastTwoSessionsSummaries
{
	public List<SessionSummary> currentSessionSummary = null;
	public List<SessionSummary> lastSessionSummary = null;

	/*************************************Setters**********************************************/
	public void setCurrentSessionSummary(List<SessionSummary> currentSessionSummary)
	{
		this.currentSessionSummary = currentSessionSummary;
	}

	public void setLastSessionSummary(List<SessionSummary> lastSessionSummary)
	{
		this.lastSessionSummary = lastSessionSummary;
	}

	/*************************************Getters**********************************************/
	public List<SessionSummary> getCurrentSessionSummary()
	{
		return currentSessionSummary;
	}

	public List<SessionSummary> getLastSessionSummary()
	{
		return lastSessionSummary;
	}
}
