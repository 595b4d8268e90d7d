/*
 * Singleton observable that reads the current state's animation text from the state machine and
 * pushes it to registered observers, sending null when no state is current.
 */
package com.zalvino.talkzilla.animation;

import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;

import java.util.Observable;

public class AnimationTextManager extends Observable
{

	private static final String TAG = "AnimationTextManager";
	
	private static AnimationTextManager instance = null;
	
	public static AnimationTextManager getInstance()
	{
		if (instance == null)
		{
			instance = new AnimationTextManager();
		}
		return instance;
	}
	
	public void updateAnimationText()
	{
		String animText = null;
		
		State state = StateMachine.getInstance().getCurrent();
		if (state != null)
		{
			animText = state.getAnimationText();
		}		
			
		// Without setChanged, notifyObservers would skip every observer.
		setChanged();
		notifyObservers(animText);
		
		
	}
}
