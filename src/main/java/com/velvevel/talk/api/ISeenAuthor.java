/*
 * Pairs an IJid with an IDateTime through two plain getters.
 */
package com.velvevel.talk.api;

/**
 * Who saw a message and when. Read-only, with no Release.
 */
public interface ISeenAuthor {
	IJid Jid();
	IDateTime Timestamp();
}
