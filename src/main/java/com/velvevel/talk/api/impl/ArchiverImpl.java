/*
 * Wraps a native archiver pointer and forwards both file-adding calls to IArchiverNative with it.
 * There is no allocating constructor. The wrapper frees the pointer through destroyObject, from
 * Release() or finalize(), only when built with should_release true, and zeroes it so the free
 * happens once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IArchiver;
import com.velvevel.talk.api.jni.IArchiverNative;

public class ArchiverImpl
	   implements IArchiver {
	// Pointer to the C++ instance
	private long pThis = 0;
	/**
	 * Defaults to false, so the one-argument constructor borrows the pointer and never frees it.
	 */
	private boolean should_release = false;

	public ArchiverImpl(long pThis) {
		this.pThis = pThis;
		this.should_release = false;
	}

	public ArchiverImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}

	private synchronized void destroyObject() {
		if (pThis != 0 && should_release) {
			IArchiverNative.Release(pThis);
			pThis = 0;
		}
	}

	@Override
	public boolean AddEncryptedFile(String archive_file_path,
									String file_path_to_protect,
									String password) {
		return IArchiverNative.AddEncryptedFile(pThis,
												archive_file_path,
												file_path_to_protect,
												password);
	}

	@Override
	public boolean AddRawFile(String archive_file_path,
							  String file_path_to_protect,
							  String password) {
		return IArchiverNative.AddRawFile(pThis,
										  archive_file_path,
										  file_path_to_protect,
										  password);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}

}
