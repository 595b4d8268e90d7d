package com.velvevel.talk.crashhandler;

import android.app.Activity;
import android.os.Bundle;

public class NativeCrashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throw the error,the stack trace will then be reported correctly
		throw (NativeError) getIntent().getSerializableExtra("error");
	}
}
