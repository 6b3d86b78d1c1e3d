/*
 * Persists one recording as an ORMLite row: the audio file path, label, note, capture details and
 * encoding settings, plus a required link to a Category and a lazily loaded collection of Tag
 * rows. Plain getters and setters expose the columns, and equals and hashCode rest on the
 * generated id alone.
 */
package com.belneto.clearrecordV2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

public class RecordSession 
{
	
	/**
	 * The database generates this value on insert, so it stays 0 on a new object until that object
	 * is saved. SESSION_ID_FIELD_NAME lets queries name this column.
	 */
	@DatabaseField(columnName = SESSION_ID_FIELD_NAME, generatedId = true, index = true)
	private long id;
	
	@DatabaseField
	private String audioFilePath;
	
	@DatabaseField
	private String label;
	
	/**
	 * Must be set before insert because the column is not nullable; foreignAutoRefresh loads the
	 * whole Category whenever a session is read.
	 */
	@DatabaseField(canBeNull = false, foreign=true, foreignAutoRefresh=true, columnName=CATEGORY_ID_FIELD_NAME)
    private Category category;
	
	/**
	 * Not loaded with the session: iterating it queries the Tag rows, ordered by their duration
	 * column.
	 */
	@ForeignCollectionField(eager=false, orderColumnName="duration", columnName="tags")
	private ForeignCollection<Tag> tags;
	
	@DatabaseField
	private String note;
	
	@DatabaseField
	private String durationInString;
	
	@DatabaseField
	private double duration;
	
	@DatabaseField
	private String captureDate;
	
	@DatabaseField
	private boolean isStarred;
	
	@DatabaseField
	private int sampleRate;
	
	@DatabaseField
	private String format;
	
	@DatabaseField
	private int numberOfChannels;
	
	@DatabaseField
	private int bitRate;
	
	public static final String SESSION_ID_FIELD_NAME = "session_id";
    public static final String CATEGORY_ID_FIELD_NAME = "category_id";

	/**
	 * ORMLite builds rows through this no-argument constructor; new sessions start at
	 * Constants.SAMPLE_RATE_48KHZ and unstarred.
	 */
	public RecordSession()
	{
		this.sampleRate = Constants.SAMPLE_RATE_48KHZ;
		this.isStarred = false;
	}
	
	/**
	 * Unlike the no-argument constructor, this sets only the file path and leaves sampleRate at 0.
	 */
	public RecordSession(String recordPath)
	{
		this.audioFilePath = recordPath;
	}

	public long getSessionId() {
		return id;
	}

	public void setSessionId(long sessionId) {
		this.id = sessionId;
	}

	public String getAudioFilePath() {
		return audioFilePath;
	}

	public void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	public ForeignCollection<Tag> getTags() {
		return tags;
	}

	public void setTags(ForeignCollection<Tag> tags) {
		this.tags = tags;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDurationInString() {
		return durationInString;
	}

	public void setDurationInString(String durationInString) {
		this.durationInString = durationInString;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public String getCaptureDate() {
		return captureDate;
	}

	public void setCaptureDate(String captureDate) {
		this.captureDate = captureDate;
	}

	public boolean getIsStarred() {
		return isStarred;
	}

	public void setIsStarred(boolean isStarred) {
		this.isStarred = isStarred;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	public void setNumberOfChannels(int numberOfChannels) {
		this.numberOfChannels = numberOfChannels;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	@Override
	public boolean equals(Object o) 
	{
		boolean isEqual = false;
		if(o instanceof RecordSession)
		{
			RecordSession recObject = (RecordSession)o;
			// Only ids are compared, so two unsaved sessions, both with id 0, count as equal.
			if(this.id == recObject.id)
				isEqual = true;
			else
				isEqual = false;
		}
		else
			isEqual = false;
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Casting the long id keeps only its low 32 bits; equal ids still give equal hashes, which
		// is all equals needs.
		return (int)this.id;
	}
}
