/*
 * Holds one stored message, and also serves as a thread summary when replies and news are filled
 * in. Every field changes only through its own setter, and nothing ties read, news and replies
 * together, so a caller that marks a message read must adjust any thread counts itself.
 */
package com.zalvino.talkzilla.beans;

import java.util.Date;

/**
 * A stored message of a thread. Direction is 1 for a message from the system and 2 for one
 * sent by the user.
 */
public class Message {

	/**
	 * id and messageId are separate int fields, both 0 in a new instance.
	 */
	private int id;
	private int userId;
	private Date date;
	private int direction;
	private int messageId;
	private String message;
	private String threadId;
	/**
	 * Starts false, so a new instance counts as unread until setRead(true).
	 */
	private boolean read;
	/**
	 * Boxed with an int setter, so once setReplies has run it is never null again.
	 */
	private Integer replies;
	/**
	 * An int, so it reads 0 both for a thread with no unread messages and for a message never
	 * loaded as a thread head.
	 */
	private int news;
	private boolean selected;
	/**
	 * Starts false; like selected, it has no effect on read.
	 */
	private boolean readInProgress;

	public Message() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * @return Number of messages in the thread, or null when not loaded as a thread head
	 */
	public Integer getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	/**
	 * @return Number of unread messages in the thread
	 */
	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isReadInProgress() {
		return readInProgress;
	}

	public void setReadInProgress(boolean readInProgress) {
		this.readInProgress = readInProgress;
	}
}
