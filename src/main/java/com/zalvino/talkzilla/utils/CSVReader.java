/*
 * Reads a text file of comma-separated lines. readFile turns each line into a GlobalCode holding a
 * region and a codes string, while getGlobalCodeList returns the raw lines with quotes kept.
 * readFile builds its result in static fields, so createTableData relies on globalCode being
 * freshly set just before it runs.
 */
package com.zalvino.talkzilla.utils;

import android.util.Log;

import com.zalvino.talkzilla.beans.GlobalCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVReader {
	
	private static final String TAG = "CSVReader";
	private static GlobalCode globalCode;
	static int tokenVal = 0;
	private static String[] tokens;
	private static ArrayList<GlobalCode> arrData;

	public static ArrayList<GlobalCode> readFile(final File file) {
		String strLine = "";
		arrData = new ArrayList<GlobalCode>();
		final ArrayList<String> wordList = new ArrayList<String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));

			while ((strLine = br.readLine()) != null) {
				wordList.add(strLine);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			Log.e("Close file", ":======================");
			if (br != null) {
				try {
					br.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an IOException, the lines read before it are still parsed and returned.
		final String[] words = new String[wordList.size()];
		wordList.toArray(words);
		
		for (int i = 0; i < words.length; i++) {
			globalCode = new GlobalCode();
			createTableData(i, words[i].replace("\"", ""));
			arrData.add(globalCode);
		}
		return arrData;
	}

	private static void createTableData(final int lineNumber, String word) {
		// The line is split at the first comma only: France, 33, 331 gives region France and codes
		// ,33, 331, with the leading comma kept.
		int position = word.indexOf(","); 
		// A line without a comma leaves its GlobalCode unset, yet readFile still adds it to the
		// result.
		if (position != -1) {
			globalCode.setDestinationRegion(word.substring(0, position).trim());
			position = position + 1;
			word = "," + word.substring(position, word.length()).trim();
			globalCode.setCodes(word);
		}
		//else we skip the line

	}
	
	public static List<String> getGlobalCodeList(final File file) {
		final ArrayList<String> wordList = new ArrayList<String>();
		String strLine = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			while ((strLine = br.readLine()) != null) {
				wordList.add(strLine);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			Log.e("Close file", ":======================");
			if (br != null) {
				try {
					br.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return wordList;
	}

}
