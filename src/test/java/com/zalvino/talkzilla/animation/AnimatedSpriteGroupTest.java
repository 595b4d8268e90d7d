/*
 * Checks that a group built from three joined sheet names returns to its first sheet's frame data
 * when it loops. Update is fed times in 100 ms steps until sprite index 4 plays, at which point
 * frameProps holds 13 entries. It then keeps going until the index wraps back to 0, where
 * numFrames and frameProps must both be 7 again, as they were at the start.
 */
package com.zalvino.talkzilla.animation;

import static org.junit.Assert.assertEquals;

import com.zalvino.talkzilla.statemachine.StateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group of sprite sheets played in order, as the pet's states name them. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedSpriteGroupTest {

	@Test
	public void aGroupThatStartsOverPlaysItsFirstSheetAgain() {
		// the group is played on its own, with no state of the pet to tell
		StateMachine.getInstance().setCurrent(null);
		AnimatedSpriteGroup group = new AnimatedSpriteGroup("BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02");
		group.Initialize(480, 480, 24, false);
		assertEquals(7, group.numFrames);
		long time = 0;
		do {
			group.Update(time += 100);
		} while (group.getCurrentSprite() != 4);
		assertEquals(13, group.frameProps.size());
		do {
			group.Update(time += 100);
		} while (group.getCurrentSprite() != 0);
		assertEquals(7, group.numFrames);
		assertEquals(7, group.frameProps.size());
	}
}
