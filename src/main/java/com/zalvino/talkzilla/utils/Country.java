/*
 * Holds a fixed table of countries, each with its name, two- and three-letter codes, dialing
 * prefix and allowed phone-number length range, and answers lookups against it by name, by a list
 * of codes or by the leading digits of a phone number. Name lookups scan the rows in table order
 * and return the first match. Phone lookups drop a leading "+", check the first four digits
 * against a list of Canadian area codes, then try ever-shorter leading substrings against the
 * prefix column, so the longest matching prefix wins. Validation builds on the phone lookup by
 * comparing the number's length with that row's min and max. Every member is static and reads the
 * same two arrays, so any change made to the table through getCountries is seen by every later
 * lookup.
 */
package com.zalvino.talkzilla.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Country {
	/**
	 * Tag passed to AppLog.d for the debug lines in getCountriesInList and isValidPhoneNumber.
	 */
	private static final String TAG = "Country";
	
	/**
	 * Read once when the table below is built, so the United States row holds the value this field
	 * had at class initialisation; assigning the field later does not change that row.
	 */
	public static String US_NAME = "United States";
	
	/**
	 * Prefixes are compared as exact strings, so Canada's "_1" never equals a run of digits and
	 * that row is reached by number only through canadaPrefixes. Several rows share a prefix (for
	 * example "61", "7", "970", "381", "672"), and the phone lookup returns the first such row in
	 * table order. Rows with min "0" and max "40" put no real limit on length. Some rows have
	 * empty code cells.
	 */
	private static String[][] countries = new String[][] {
		// {Name, ISO Code, International3 Code, dialing prefix, min phone length, max phone length}
		{"Afghanistan", "AF" , "AFG", "93", "10", "11"},
		{"Albania", "AL" , "ALB", "355", "10", "13"},
		{"Algeria", "DZ" , "DZA", "213", "11", "12"},
		{"American Samoa", "AS" , "ASM", "1684", "10", "11"},
		{"Andorra", "AD" , "AND", "376", "9", "9"},
		{"Angola", "AO" , "AGO", "244", "12", "12"},
		{"Anguilla", "AI" , "AIA", "1264", "11", "11"},
		{"Antarctica", "AQ" , "ATA", "672", "9", "12"},
		{"Antigua and Barbuda", "AG" , "ATG", "1268", "11", "11"},
		{"Argentina", "AR" , "ARG", "54", "12", "13"},
		{"Armenia", "AM" , "ARM", "374", "10", "12"},
		{"Aruba", "AW" , "ABW", "297", "10", "10"},
		{"Australia", "AU" , "AUS", "61", "8", "13"},
		{"Austria", "AT" , "AUT", "43", "6", "14"},
		{"Azerbaijan", "AZ" , "AZE", "994", "11", "12"},
		{"Bahamas", "BS" , "BHS", "1242", "11", "11"},
		{"Bahrain", "BH" , "BHR", "973", "11", "11"},
		{"Bangladesh", "BD" , "BGD", "880", "10", "13"},
		{"Barbados", "BB" , "BRB", "1246", "11", "11"},
		{"Belarus", "BY" , "BLR", "375", "12", "13"},
		{"Belgium", "BE" , "BEL", "32", "10", "12"},
		{"Belize", "BZ" , "BLZ", "501", "10", "11"},
		{"Benin", "BJ" , "BEN", "229", "11", "12"},
		{"Bermuda", "BM" , "BMU", "1441", "11", "11"},
		{"Bhutan", "BT" , "BTN", "975", "10", "11"},
		{"Bolivia", "BO" , "BOL", "591", "11", "11"},
		{"Bosnia and Herzegovina", "BA" , "BIH", "387", "11", "12"},
		{"Botswana", "BW" , "BWA", "267", "10", "11"},
		{"Brazil", "BR" , "BRA", "55", "11", "13"},
		{"British Indian Ocean Territory", "IO" , "IOT", "246", "0", "40"},
		{"British Virgin Islands", "VG" , "VGB", "1284", "11", "11"},
		{"Brunei", "BN" , "BRN", "673", "10", "10"},
		{"Bulgaria", "BG" , "BGR", "359", "9", "12"},
		{"Burkina Faso", "BF" , "BFA", "226", "11", "11"},
		{"Burma (Myanmar)", "MM" , "MMR", "95", "0", "40"},
		{"Burundi", "BI" , "BDI", "257", "11", "11"},
		{"Cambodia", "KH" , "KHM", "855", "11", "13"},
		{"Cameroon", "CM" , "CMR", "237", "11", "11"},
		{"Canada", "CA" , "CAN", "_1", "0", "40"},
		{"Cape Verde", "CV" , "CPV", "238", "10", "11"},
		{"Cayman Islands", "KY" , "CYM", "1345", "11", "11"},
		{"Central African Republic", "CF" , "CAF", "236", "8", "11"},
		{"Chad", "TD" , "TCD", "235", "10", "11"},
		{"Chile", "CL" , "CHL", "56", "10", "12"},
		{"China", "CN" , "CHN", "86", "9", "16"},
		{"Christmas Island", "CX" , "CXR", "61", "0", "40"},
		{"Cocos (Keeling) Islands", "CC" , "CCK", "61", "0", "40"},
		{"Colombia", "CO" , "COL", "57", "10", "12"},
		{"Comoros", "KM" , "COM", "269", "10", "10"},
		{"Cook Islands", "CK" , "COK", "682", "8", "9"},
		{"Costa Rica", "CR" , "CRC", "506", "10", "11"},
		{"Croatia", "HR" , "HRV", "385", "10", "12"},
		{"Cuba", "CU" , "CUB", "53", "8", "10"},
		{"Cyprus", "CY" , "CYP", "357", "10", "11"},
		{"Czech Republic", "CZ" , "CZE", "420", "12", "13"},
		{"Democratic Republic of the Congo", "CD" , "COD", "243", "10", "16"},
		{"Denmark", "DK" , "DNK", "45", "10", "11"},
		{"Djibouti", "DJ" , "DJI", "253", "9", "11"},
		{"Dominica", "DM" , "DMA", "1767", "11", "11"},
		{"Dominican Republic", "DO" , "DOM", "1809", "11", "11"},
		{"Ecuador", "EC" , "ECU", "593", "11", "12"},
		{"Egypt", "EG" , "EGY", "20", "10", "13"},
		{"El Salvador", "SV" , "SLV", "503", "11", "11"},
		{"Equatorial Guinea", "GQ" , "GNQ", "240", "11", "13"},
		{"Eritrea", "ER" , "ERI", "291", "10", "11"},
		{"Estonia", "EE" , "EST", "372", "10", "11"},
		{"Ethiopia", "ET" , "ETH", "251", "12", "12"},
		{"Falkland Islands", "FK" , "FLK", "500", "0", "40"},
		{"Faroe Islands", "FO" , "FRO", "298", "7", "9"},
		{"Fiji", "FJ" , "FJI", "679", "10", "10"},
		{"Finland", "FI" , "FIN", "358", "8", "13"},
		{"France", "FR" , "FRA", "33", "11", "12"},
		{"French Antille", "FRAN" , "FRAN", "596", "12", "12"},
		{"French Guiana", "GF" , "GF", "594", "12", "12"},
		{"French Polynesia", "PF" , "PYF", "689", "9", "9"},
		{"Gabon", "GA" , "GAB", "241", "9", "12"},
		{"Gambia", "GM" , "GMB", "220", "10", "11"},
		{"Gaza Strip", "" , "", "970", "0", "40"},
		{"Georgia", "GE" , "GEO", "995", "11", "12"},
		{"Germany", "DE" , "DEU", "49", "9", "15"},
		{"Ghana", "GH" , "GHA", "233", "10", "13"},
		{"Gibraltar", "GI" , "GIB", "350", "11", "11"},
		{"Greece", "GR" , "GRC", "30", "12", "14"},
		{"Greenland", "GL" , "GRL", "299", "0", "40"},
		{"Grenada", "GD" , "GRD", "1473", "11", "11"},
		{"Guam", "GU" , "GUM", "1671", "11", "11"},
		{"Guatemala", "GT" , "GTM", "502", "11", "11"},
		{"Guinea", "GN" , "GIN", "224", "11", "12"},
		{"Guinea-Bissau", "GW" , "GNB", "245", "9", "10"},
		{"Guyana", "GY" , "GUY", "592", "10", "10"},
		{"Haiti", "HT" , "HTI", "509", "10", "11"},
		{"Vatican City", "VA" , "VAT", "379", "0", "40"},
		{"Honduras", "HN" , "HND", "504", "10", "11"},
		{"Hong Kong", "HK" , "HKG", "852", "10", "15"},
		{"Hungary", "HU" , "HUN", "36", "10", "11"},
		{"Iceland", "IS" , "IS", "354", "10", "10"},
		{"India", "IN" , "IND", "91", "12", "16"},
		{"Indonesia", "ID" , "IDN", "62", "10", "14"},
		{"Iran", "IR" , "IRN", "98", "12", "12"},
		{"Iraq", "IQ" , "IRQ", "964", "11", "13"},
		{"Ireland", "IE" , "IRL", "353", "10", "13"},
		{"Israel", "IL" , "ISR", "972", "11", "12"},
		{"Italy", "IT" , "ITA", "39", "8", "13"},
		{"Ivory Coast", "CI" , "CIV", "225", "11", "11"},
		{"Jamaica", "JM" , "JAM", "1876", "11", "11"},
		{"Japan", "JP" , "JPN", "81", "11", "12"},
		{"Jordan", "JO" , "JOR", "962", "11", "13"},
		{"Kazakhstan", "KZ" , "KAZ", "7", "0", "40"},
		{"Kenya", "KE" , "KEN", "254", "10", "12"},
		{"Kiribati", "KI" , "KIR", "686", "8", "9"},
		{"Kosovo", "" , "", "381", "0", "40"},
		{"Kuwait", "KW" , "KWT", "965", "10", "12"},
		{"Kyrgyzstan", "KG" , "KGZ", "996", "12", "13"},
		{"Laos", "LA" , "LAO", "856", "11", "16"},
		{"Latvia", "LV" , "LVA", "371", "10", "11"},
		{"Lebanon", "LB" , "LBN", "961", "10", "11"},
		{"Lesotho", "LS" , "LSO", "266", "11", "11"},
		{"Liberia", "LR" , "LBR", "231", "10", "12"},
		{"Libya", "LY" , "LBY", "218", "12", "13"},
		{"Liechtenstein", "LI" , "LIE", "423", "10", "12"},
		{"Lithuania", "LT" , "LTU", "370", "11", "11"},
		{"Luxembourg", "LU" , "LUX", "352", "8", "13"},
		{"Macau", "MO" , "MAC", "853", "11", "11"},
		{"Macedonia", "MK" , "MKD", "389", "11", "13"},
		{"Madagascar", "MG" , "MDG", "261", "12", "12"},
		{"Malawi", "MW" , "MWI", "265", "10", "12"},
		{"Malaysia", "MY" , "MYS", "60", "10", "12"},
		{"Maldives", "MV" , "MDV", "960", "10", "10"},
		{"Mali", "ML" , "MLI", "223", "10", "12"},
		{"Malta", "MT" , "MLT", "356", "11", "11"},
		{"Marshall Islands", "MH" , "MHL", "692", "10", "10"},
		{"Mauritania", "MR" , "MRT", "222", "10", "11"},
		{"Mauritius", "MU" , "MUS", "230", "10", "11"},
		{"Mayotte", "YT" , "MYT", "262", "8", "12"},
		{"Mexico", "MX" , "MEX", "52", "12", "13"},
		{"Micronesia", "FM" , "FSM", "691", "10", "10"},
		{"Moldova", "MD" , "MDA", "373", "11", "12"},
		{"Monaco", "MC" , "MCO", "377", "10", "11"},
		{"Mongolia", "MN" , "MNG", "976", "9", "13"},
		{"Montenegro", "ME" , "MNE", "382", "10", "12"},
		{"Montserrat", "MS" , "MSR", "1664", "11", "11"},
		{"Morocco", "MA" , "MAR", "212", "11", "12"},
		{"Mozambique", "MZ" , "MOZ", "258", "10", "13"},
		{"Namibia", "NA" , "NAM", "264", "11", "12"},
		{"Nauru", "NR" , "NRU", "674", "0", "40"},
		{"Nepal", "NP" , "NPL", "977", "11", "13"},
		{"Netherlands", "NL" , "NLD", "31", "11", "12"},
		{"Netherlands Antilles", "AN" , "ANT", "599", "10", "11"},
		{"New Caledonia", "NC" , "NCL", "687", "9", "9"},
		{"New Zealand", "NZ" , "NZL", "64", "10", "13"},
		{"Nicaragua", "NI" , "NIC", "505", "10", "13"},
		{"Niger", "NE" , "NER", "227", "11", "12"},
		{"Nigeria", "NG" , "NGA", "234", "11", "13"},
		{"Niue", "NU" , "NIU", "683", "0", "40"},
		{"Norfolk Island", "NFK" , "", "672", "9", "15"},
		{"North Korea", "KP" , "PRK", "850", "9", "13"},
		{"Northern Mariana Islands", "MP" , "MNP", "1670", "11", "11"},
		{"Norway", "NO" , "NOR", "47", "9", "11"},
		{"Oman", "OM" , "OMN", "968", "11", "11"},
		{"Pakistan", "PK" , "PAK", "92", "11", "14"},
		{"Palau", "PW" , "PLW", "680", "10", "10"},
		{"Panama", "PA" , "PAN", "507", "10", "11"},
		{"Papua New Guinea", "PG" , "PNG", "675", "7", "11"},
		{"Paraguay", "PY" , "PRY", "595", "10", "13"},
		{"Peru", "PE" , "PER", "51", "10", "13"},
		{"Philippines", "PH" , "PHL", "63", "10", "12"},
		{"Pitcairn Islands", "PN" , "PCN", "870", "0", "40"},
		{"Poland", "PL" , "POL", "48", "10", "14"},
		{"Portugal", "PT" , "PRT", "351", "12", "13"},
		{"Puerto Rico", "PR" , "PRI", "1787", "11", "11"},
		{"Qatar", "QA" , "QAT", "974", "10", "11"},
		{"Republic of the Congo", "CG" , "COG", "242", "12", "12"},
		{"Romania", "RO" , "ROU", "40", "11", "11"},
		{"Russia", "RU" , "RUS", "7", "11", "12"},
		{"Rwanda", "RW" , "RWA", "250", "11", "12"},
		{"Saint Barthelemy", "BL" , "BLM", "590", "0", "40"},
		{"Saint Helena", "SH" , "SHN", "290", "8", "9"},
		{"Saint Kitts and Nevis", "KN" , "KNA", "1869", "11", "11"},
		{"Saint Lucia", "LC" , "LCA", "1758", "11", "11"},
		{"Saint Martin", "MF" , "MAF", "1599", "0", "40"},
		{"Saint Pierre and Miquelon", "PM" , "SPM", "508", "9", "11"},
		{"Saint Vincent and the Grenadines", "VC" , "VCT", "1784", "11", "11"},
		{"San Marino", "SM" , "SMR", "378", "8", "13"},
		{"Sao Tome and Principe", "ST" , "STP", "239", "8", "14"},
		{"Saudi Arabia", "SA" , "SAU", "966", "11", "13"},
		{"Senegal", "SN" , "SEN", "221", "12", "14"},
		{"Serbia", "RS" , "SRB", "381", "10", "13"},
		{"Seychelles", "SC" , "SYC", "248", "9", "10"},
		{"Sierra Leone", "SL" , "SLE", "232", "11", "12"},
		{"Singapore", "SG" , "SGP", "65", "10", "11"},
		{"Slovakia", "SK" , "SVK", "421", "12", "12"},
		{"Slovenia", "SI" , "SVN", "386", "10", "11"},
		{"Solomon Islands", "SB" , "SLB", "677", "8", "10"},
		{"Somalia", "SO" , "SOM", "252", "10", "12"},
		{"South Africa", "ZA" , "ZAF", "27", "11", "12"},
		{"South Korea", "KR" , "KOR", "82", "10", "13"},
		{"Spain", "ES" , "ESP", "34", "10", "12"},
		{"Sri Lanka", "LK" , "LKA", "94", "11", "12"},
		{"Sudan", "SD" , "SDN", "249", "12", "13"},
		{"Suriname", "SR" , "SUR", "597", "9", "10"},
		{"Swaziland", "SZ" , "SWZ", "268", "10", "11"},
		{"Sweden", "SE" , "SWE", "46", "9", "12"},
		{"Switzerland", "CH" , "CHE", "41", "11", "12"},
		{"Syria", "SY" , "SYR", "963", "11", "13"},
		{"Taiwan", "TW" , "TWN", "886", "11", "12"},
		{"Tajikistan", "TJ" , "TJK", "992", "11", "12"},
		{"Tanzania", "TZ" , "TZA", "255", "12", "13"},
		{"Thailand", "TH" , "THA", "66", "10", "12"},
		{"Timor-Leste", "TL" , "TLS", "670", "0", "40"},
		{"Togo", "TG" , "TGO", "228", "11", "11"},
		{"Tokelau", "TK" , "TKL", "690", "0", "40"},
		{"Tonga", "TO" , "TON", "676", "8", "11"},
		{"Trinidad and Tobago", "TT" , "TTO", "1868", "11", "11"},
		{"Tunisia", "TN" , "TUN", "216", "11", "11"},
		{"Turkey", "TR" , "TUR", "90", "12", "13"},
		{"Turkmenistan", "TM" , "TKM", "993", "11", "11"},
		{"Turks and Caicos Islands", "TC" , "TCA", "1649", "11", "11"},
		{"Tuvalu", "TV" , "TUV", "688", "8", "11"},
		{"Uganda", "UG" , "UGA", "256", "12", "13"},
		{"Ukraine", "UA" , "UKR", "380", "12", "13"},
		{"United Arab Emirates", "AE" , "ARE", "971", "11", "13"},
		{"United Kingdom", "UK" , "GBR", "44", "11", "13"},
		{US_NAME, "US" , "USA", "1", "11", "11"},
		{"Uruguay", "UY" , "URY", "598", "10", "11"},
		{"US Virgin Islands", "VI" , "VIR", "1340", "11", "11"},
		{"Uzbekistan", "UZ" , "UZB", "998", "12", "13"},
		{"Vanuatu", "VU" , "VUT", "678", "8", "10"},
		{"Venezuela", "VE" , "VEN", "58", "12", "13"},
		{"Vietnam", "VN" , "VNM", "84", "9", "13"},
		{"Western Samoa", "WS" , "WSM", "685", "8", "10"},
		{"Wallis and Futuna", "WF" , "WLF", "681", "0", "40"},
		{"West Bank", "" , "", "970", "0", "40"},
		{"Yemen", "YE" , "YEM", "967", "10", "13"},
		{"Zambia", "ZM" , "ZMB", "260", "10", "13"},
		{"Zimbabwe", "ZW" , "ZWE", "263", "9", "13"}
	};
	
	/*
	 * Canadian area code prefixes, including the leading country code 1
	 */
	private static String[] canadaPrefixes = new String[] {
		"1204","1226","1250","1289","1306","1403","1416","1418","1438",
		"1450","1506","1514","1519","1581","1587","1604","1613","1647",
		"1705","1709","1778","1780","1807","1819","1867","1902","1905",
		"1600","1249","1343","1579","1925","1942","1460","1354","1474",
		"1431","1873","1382","1879","1825","1672","1584","1437","1257",
		"1365","1186","1171","1129","1139","1790"};
	
	/**
	 * Returns the backing array itself, so writing into the result changes what every other method
	 * here sees.
	 */
	public static String[][] getCountries() {
		return countries;
	}

	/**
	 * Keeps rows whose name contains exp, ignoring case, in table order; an empty exp keeps every
	 * row, and a null exp throws at the toLowerCase call. The returned rows are the same arrays
	 * held in the table.
	 */
	public static String[][] getFilteredCountries(String exp) {
		List<String[]> tmp = new ArrayList<String[]>();
		for (String[] row : countries)
			if (row[0].toLowerCase().contains(exp.toLowerCase()))
				tmp.add(row);
		// Passing a zero-length array makes toArray allocate a new array of exactly the list's
		// size.
		String[][] filteredCountries = tmp.toArray(new String[][]{});
		return filteredCountries;
	}
	
	/**
	 * Matches column 1 exactly and case-sensitively. The result follows table order, not filter
	 * order, and a code listed twice in filter adds its row twice. An empty filter gives an empty
	 * array, and a null filter throws at the first log call.
	 */
	public static String[][] getCountriesInList(List<String> filter) {
		AppLog.d(TAG, "filter list size = "+filter.size());
		List<String[]> filteredList = new ArrayList<String[]>();
		for (String[] row : countries) 
			for (String code : filter) 
				if (row[1].equals(code))
					filteredList.add(row);
		AppLog.d(TAG, "filteredList.size() = "+filteredList.size());
		// Pre-sized to the list's length so toArray fills this array in place and returns it; the
		// inner six-element arrays allocated here are replaced by references to the table rows.
		String[][] array = new String[filteredList.size()][6];
		filteredList.toArray(array);
		AppLog.d(TAG, "array.length = "+array.length);
		return array;
	}
	
	/**
	 * Index i of the result is the name from row i of the table, so positions line up with
	 * getCountries.
	 */
	public static String[] getCountryNames() {
		String[] countryNames = new String[countries.length];
		for (int i=0; i<countries.length; i++) {
			countryNames[i] = countries[i][0];
		}
		return countryNames;
	}
	
	/**
	 * Ignores case and builds "m" plus the raw prefix cell, for example "albania" gives "m355".
	 * For Canada the underscore is kept, giving "m_1". Returns null when no name matches.
	 */
	public static String getFlagFileNameByCountryName(String countryName) {
		for (int i=0; i<countries.length; i++) {
			if (countries[i][0].equalsIgnoreCase(countryName)) {
				return "m" + countries[i][3];
			}
		}
		return null;
	}
	
	/**
	 * Case-sensitive exact match; rows with an empty code cell return "" rather than null, while
	 * an unknown name returns null.
	 */
	public static String getCountryCode(String countryName) {
		for (int i=0; i<countries.length; i++) {
			if (countries[i][0].equals(countryName)) {
				return countries[i][1];
			}
		}
		return null;
	}
	
	/**
	 * The underscore is removed so Canada yields "1", the same prefix as the United States row.
	 */
	public static String getCountryPrefix(String countryName) {
		for (int i=0; i<countries.length; i++) {
			if (countries[i][0].equals(countryName)) {
				return countries[i][3].replace("_", "");
			}
		}
		return null;
	}
	
	/**
	 * Returns null for null or empty input. Only a leading "+" is removed; spaces or dashes stay
	 * and take part in the prefix match. For example "+12045551234" becomes "12045551234", its
	 * first four digits "1204" are in canadaPrefixes, and the Canada row is returned.
	 */
	public static String[] getCountryRowByPhoneNumber(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			String[] row = null;
			if (phoneNumber.startsWith("+"))
				phoneNumber = phoneNumber.substring(1);
			
			/*
			 * Special check of the first four digits against Canadian prefixes.
			 */
			if (phoneNumber.length() >= 4) {
				// Needs at least four characters; shorter numbers skip straight to the general
				// prefix scan.
				String prefix = phoneNumber.substring(0, 4);
				for (int i=0; i<canadaPrefixes.length; i++)
					if (canadaPrefixes[i].equals(prefix)) {
						// Looks up the Canada row by name because its prefix cell cannot be
						// matched by digits.
						for (int j=0; j<countries.length; j++)
							if (countries[j][0].equals("Canada"))
									return countries[j];
						// Reached only if no row is named "Canada"; it leaves the area-code loop
						// and falls through to the general scan.
						break;
					}
			}
			/*
			 * Checking number against countries list by matching
			 * number first digits and each country prefix
			 */
			for (int i=phoneNumber.length(); i>=1; i--) {
				// Tries the whole number first, then drops one trailing digit per pass, so the
				// longest prefix in the table wins. For example "12125551234" is not Canadian;
				// every substring from length 11 down to 2 misses, and "1" matches the United
				// States row.
				String prefix = phoneNumber.substring(0, i);
				boolean found = false;
				for (int j=0; j<countries.length; j++) {
					// TextUtils.equals also copes with a null cell; the compare is exact, so "_1"
					// is never found here.
					if (TextUtils.equals(prefix, countries[j][3])) {
						row = countries[j];
						found = true;
						break;
					}
				}
				if (found)
					return row;
			}
			// Still null here when no leading substring of any length matched a prefix, such as a
			// number starting with "0".
			return row;
		}
		return null;
	}
	
	/**
	 * Unlike getFlagFileNameByCountryName, this returns "" instead of null when no row matches. A
	 * Canadian number gives "m_1", because the prefix cell is used without removing the
	 * underscore.
	 */
	public static String getFlagFileNameByNumber(String number) {
		String flagName = "";
		String[] row = getCountryRowByPhoneNumber(number);
		if (row != null) {
			flagName = "m"+row[3];
		}
		return flagName;
	}
	
	/*
	 * Checks if user typed valid phone number. Method currently
	 * verifies min and max allowed string length of phone number.
	 */
	public static boolean isValidPhoneNumber(String phoneNumber) {
		// Stays false for null or empty input and for numbers whose leading digits match no
		// prefix.
		boolean valid = false;
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Stripped here so the length check below counts the prefix digits but not the "+".
			if (phoneNumber.startsWith("+"))
				phoneNumber = phoneNumber.substring(1);
			
			// The lookup would drop a "+" itself. It is stripped above because the same string is
			// measured for length afterwards.
			String[] countryRow = getCountryRowByPhoneNumber(phoneNumber);
			if (countryRow != null) {
				AppLog.d(TAG, "#### countryRow = "+countryRow[0]);
				// Fallback range used only if a cell fails to parse. If min parses but max does
				// not, the parsed min is kept and max stays 40.
				int min = 0, max = 40;
				try {
					min = Integer.parseInt(countryRow[4]);
					max = Integer.parseInt(countryRow[5]);
				} catch (Exception ignored) {}
				// Both bounds are inclusive and apply to the full number including its prefix. For
				// example "+12125551234" becomes "12125551234" with length 11, which fits the
				// United States range 11..11, while "1212555123" has length 10 and fails. A row
				// with range 0..40 accepts any matched number of up to 40 characters.
				if (phoneNumber.length() >= min && phoneNumber.length() <= max) {
					valid = true;
				}
			}
		}
		return valid;
	}
}
