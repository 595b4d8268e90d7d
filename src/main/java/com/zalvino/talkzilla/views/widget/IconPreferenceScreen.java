/*
 * A plain Preference that XML layouts can declare by this class name; it has only the inflation
 * constructor, so it cannot be created in code from a context alone.
 */
package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings row with an icon beside its title. The icon is given with setIcon(Drawable), which
 * Preference already shows to the left of the title.
 * 
 */
public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
