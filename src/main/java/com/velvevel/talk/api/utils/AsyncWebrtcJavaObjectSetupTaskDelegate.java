/*
 * Completion callback that AsyncWebrtcJavaObjectSetupTask calls from onPostExecute.
 */
package com.velvevel.talk.api.utils;

public interface AsyncWebrtcJavaObjectSetupTaskDelegate {
	public void OnAsyncWebrtcJavaObjectSetupTaskCompleted();
}
