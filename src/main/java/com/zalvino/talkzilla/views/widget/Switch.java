/*
 * Gives the platform switch a class name in this package for layouts to use; it adds no behaviour
 * and needs a platform that has android.widget.Switch.
 */
package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off control of the settings screens (call types, notifications). It is the platform switch,
 * declared under this name in the layouts.
 * 
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
