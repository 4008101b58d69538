/*
 * Holds one voice message as received: its identity, transcription, send time, priority and read
 * flags as text, the sender and recipient as VoiceMessageFromTo objects, and the audio clip's id,
 * length and format. Values are stored exactly as set, with no conversion. Callers parse the send
 * date with Long.parseLong, which throws NumberFormatException if the field is still at its ""
 * default.
 */
package com.telderio.wrapper;

/**
 * A voice message (voicemail) with its sender, recipient and audio details.
 */
public class VoiceMessage {

	private String voiceMessageId = "";
	private String voiceMessageType = "";
	/**
	 * The transcription of the message.
	 */
	private String voiceContent = "";
	/**
	 * Epoch milliseconds as decimal text, which callers parse with Long.parseLong.
	 */
	private String voiceSentDate = "";
	private String voicePriority = "";
	/**
	 * The server's text, "true" or "false".
	 */
	private String voiceOpened = "";
	/**
	 * voiceRead is a separate text flag from voiceOpened; setting one never changes the other.
	 */
	private String voiceRead = "";
	private String voiceCc = "";
	private String voiceScheduledDelivery = "";
	/**
	 * Null when the message had no sender; voiceMessageTo likewise.
	 */
	private VoiceMessageFromTo voiceMessageFrom;
	private VoiceMessageFromTo voiceMessageTo;
	/**
	 * Duration is kept as text, with no unit or parsing applied here.
	 */
	private String voiceAudioDuration = "";
	/**
	 * The clip id and format are set independently of voiceContent, so a message may carry a
	 * transcription without a clip id, or the reverse.
	 */
	private String voiceAudio_soundClipID = "";
	private String voiceAudio_Format = "";
	private String organizationName = "";

	public String getVoiceMessageId() {
		return voiceMessageId;
	}

	public void setVoiceMessageId(String voiceMessageId) {
		this.voiceMessageId = voiceMessageId;
	}

	public String getVoiceMessageType() {
		return voiceMessageType;
	}

	public void setVoiceMessageType(String voiceMessageType) {
		this.voiceMessageType = voiceMessageType;
	}

	public String getVoiceContent() {
		return voiceContent;
	}

	public void setVoiceContent(String voiceContent) {
		this.voiceContent = voiceContent;
	}

	public String getVoiceSentDate() {
		return voiceSentDate;
	}

	/**
	 * No check is made here, so a value that is not decimal epoch milliseconds fails only later,
	 * when a caller parses it.
	 */
	public void setVoiceSentDate(String voiceSentDate) {
		this.voiceSentDate = voiceSentDate;
	}

	public String getVoicePriority() {
		return voicePriority;
	}

	public void setVoicePriority(String voicePriority) {
		this.voicePriority = voicePriority;
	}

	public String getVoiceOpened() {
		return voiceOpened;
	}

	public void setVoiceOpened(String voiceOpened) {
		this.voiceOpened = voiceOpened;
	}

	public String getVoiceRead() {
		return voiceRead;
	}

	public void setVoiceRead(String voiceRead) {
		this.voiceRead = voiceRead;
	}

	public void setVoiceCc(String voiceCc) {
		this.voiceCc = voiceCc;
	}

	public void setVoiceScheduledDelivery(String voiceScheduledDelivery) {
		this.voiceScheduledDelivery = voiceScheduledDelivery;
	}

	/**
	 * May return null, so callers must check it before reading any fromTo field; the same holds
	 * for getVoiceMessageTo.
	 */
	public VoiceMessageFromTo getVoiceMessageFrom() {
		return voiceMessageFrom;
	}

	public void setVoiceMessageFrom(VoiceMessageFromTo voiceMessageFrom) {
		this.voiceMessageFrom = voiceMessageFrom;
	}

	public VoiceMessageFromTo getVoiceMessageTo() {
		return voiceMessageTo;
	}

	public void setVoiceMessageTo(VoiceMessageFromTo voiceMessageTo) {
		this.voiceMessageTo = voiceMessageTo;
	}

	public String getVoiceAudioDuration() {
		return voiceAudioDuration;
	}

	public void setVoiceAudioDuration(String voiceAudioDuration) {
		this.voiceAudioDuration = voiceAudioDuration;
	}

	public String getVoiceAudio_soundClipID() {
		return voiceAudio_soundClipID;
	}

	public void setVoiceAudio_soundClipID(String voiceAudio_soundClipID) {
		this.voiceAudio_soundClipID = voiceAudio_soundClipID;
	}

	public void setVoiceAudio_Format(String voiceAudio_Format) {
		this.voiceAudio_Format = voiceAudio_Format;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

}
