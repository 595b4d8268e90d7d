/*
 * Binder type that hands bound clients the WoowTalkService instance directly.
 */
package com.zalvino.talkzilla.service;

import android.os.IBinder;

public interface IWoowServiceBinder extends IBinder {

    public WoowTalkService getService();

}
