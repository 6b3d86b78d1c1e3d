/*
 * ORMLite row for a named tag at a duration within a recording; each Tag must belong to a non-null
 * RecordSession, which is refreshed on load.
 */
package com.belneto.clearrecordV2;

import com.j256.ormlite.field.DatabaseField;

public class Tag {
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(canBeNull = false, foreign=true, foreignAutoRefresh=true)
	private RecordSession session;
	
	@DatabaseField
	String tagName;
	
	@DatabaseField
	double duration;
	
	public Tag()
	{
		
	}
	
	public Tag( RecordSession session, String tagName, double duration)
	{
		this.session = session;
		this.tagName = tagName;
		this.duration = duration;
	}
}
