/*
 * Both add methods take the archive path, the path of the file to add and a password, and report
 * success as a boolean.
 */
package com.velvevel.talk.api;

/**
 * Adds files to an archive, either encrypted with the password or as they are.
 */
public interface IArchiver {
	boolean AddEncryptedFile(String archive_file_path, String file_path_to_protect, String password);
	boolean AddRawFile(String archive_file_path, String file_path_to_protect, String password);
	void Release();
}
