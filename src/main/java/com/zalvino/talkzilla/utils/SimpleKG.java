package com.zalvino.talkzilla.utils;

import java.util.UUID;

/**
 * The key generator used by this class is based on several criteria
 * - it selects one of several internal masks and writes its index into the key
 * - it prepends one of several different prefixes to the key
 * - every key has always the same format and always the same length
 * - every hex encoded integer on the key has a check digit to validate the value
 * - a XOR mask is applied to each 32-bit piece of a random uuid
 * 
 * 
 * [prefix][mask_id][value1][value2][value3][value4][check_value]
 */
public class SimpleKG {

    /**
     * Two-character key prefix. The index is derived from the first UUID part and checked again on
     * validation, so reordering, adding or removing entries makes issued keys fail.
     */
    private static final String[] ALGORITHM = new String[]{
            "af",
            "3d",
            "e9",
            "f7",
            "b2"
    };

    /**
     * Sixteen rows, so the mask index fits one hex digit (0-15). Each row holds four part masks
     * plus one check-value mask. Changing any entry invalidates issued keys.
     */
    private static final int[][] keyMask = new int[][]{
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0}
    };

    /**
     * generate a valid key.
     *
     * @return a valid key (always 43 chars long)
     */
    public static final String generateKey() {
        // Four unsigned 32-bit parts held in longs, so % and %08x always see non-negative values.
        long[] ints = splitUUID(UUID.randomUUID());//split into an array of integers
        // Both indexes come from the unmasked first part, and validateKey recomputes them the same
        // way. Example: ints[0] = 42 gives algorithm 42 % 5 = 2 and mask 42 % 16 = 10, written as
        // "a".
        int algorithmIdx = (int) (ints[0] % ALGORITHM.length);
        int maskIdx = (int) (ints[0] % keyMask.length);

        // One Damm digit per part, stored as 1-10. They are packed into an int with the first
        // part's digit in the top byte.
        byte[] uuidPartCheckDigits = new byte[4]; //parts of the control integer
        for (int i = 0; i < 4; i++) {
            uuidPartCheckDigits[i] = computeCheckDigit(ints[i]);
        }
        int checkDigits = unifyInteger(uuidPartCheckDigits);//unify the check digit

        for (int i = 0; i < 4; i++) { //apply the mask values
            ints[i] ^= keyMask[maskIdx][i];
        }
        checkDigits ^= keyMask[maskIdx][4];

        // 2 prefix chars + 1 mask digit + 5 × 8 hex digits = 43. The top byte of checkDigits is at
        // most 10, so it prints as eight positive hex digits.
        return String.format("%s%x%08x%08x%08x%08x%08x", ALGORITHM[algorithmIdx],
                maskIdx,
                ints[0],
                ints[1],
                ints[2],
                ints[3],
                checkDigits
        );
    }

    /**
     * Validate a key mask in two phases:
     * <p/>
     * Algorithm matching.
     * Calculates the check digits for each uuid PART
     *
     * @param key is a hex formatted string representing a key (need not be a java.util.UUID.toString() exactly).
     * @return true if key is valid.
     */
    public static final boolean validateKey(String key) {
        // Lowercasing lets an uppercase prefix match ALGORITHM.
        key = key.toLowerCase();  //so the case does not matter

        try {
            if (key.length() == 43) { //check key length
                int algorithmIdx = -1;
                String algorithm = key.substring(0, 2);
                for (int i = 0; i < ALGORITHM.length; i++) {
                    if (ALGORITHM[i].equals(algorithm)) {
                        algorithmIdx = i;
                        break;
                    }
                }
                if (algorithmIdx == -1) {
                    throw new Exception("Algorithm does not match.");
                }

                key = key.substring(2);

                // A single hex digit parses to 0-15. A non-hex character throws here, and the
                // catch turns that into false.
                byte m = Byte.parseByte(key.substring(0, 1), 16);
                int maskIdx = m;
                if (m >= 0 && m <= 15) {
                    key = key.substring(1);
                    long[] ints = new long[]{
                            Long.parseLong(key.substring(0, 8), 16),
                            Long.parseLong(key.substring(8, 16), 16),
                            Long.parseLong(key.substring(16, 24), 16),
                            Long.parseLong(key.substring(24, 32), 16)
                    };
                    // Eight hex digits can exceed int range, so the value is parsed as a long and
                    // narrowed, which keeps the low 32 bits.
                    int checkDigits = (int) Long.parseLong(key.substring(32, 40), 16);

                    for (int i = 0; i < 4; i++) { //apply the mask values
                        ints[i] ^= keyMask[maskIdx][i];
                    }
                    checkDigits ^= keyMask[maskIdx][4];

                    // Reject keys whose prefix or mask digit disagree with the unmasked first
                    // part.
                    if (ints[0] % ALGORITHM.length != algorithmIdx) {
                        return false;
                    }
                    if ((ints[0] % keyMask.length) != maskIdx) {
                        return false;
                    }

                    // The byte order matches unifyInteger in generateKey, so byte i is the check
                    // digit for ints[i].
                    byte[] uuidPartCheckDigits = splitInteger(checkDigits);
                    return (validateCheckDigit(ints[0], uuidPartCheckDigits[0])) &&
                            (validateCheckDigit(ints[1], uuidPartCheckDigits[1])) &&
                            (validateCheckDigit(ints[2], uuidPartCheckDigits[2])) &&
                            (validateCheckDigit(ints[3], uuidPartCheckDigits[3]));

                } else {
                    throw new Exception("Mask does not match.");
                }
            }
        } catch (Throwable t) {
            System.err.println("Error during key validation : " + t.getMessage());
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Splits the 128-bit UUID into four 32-bit parts, most significant first.
     */
    private static long[] splitUUID(UUID uuid) {
        int intValue[] = new int[4];
        long uuidMsb = uuid.getMostSignificantBits(); //8 bytes
        long uuidLsb = uuid.getLeastSignificantBits(); //8 bytes

        intValue[0] = (int) (uuidMsb >>> 32);  //4 bytes
        intValue[1] = (int) (uuidMsb) & 0xFFFFFFFF; //4 bytes
        intValue[2] = (int) (uuidLsb >>> 32);  //4 bytes
        intValue[3] = (int) (uuidLsb) & 0xFFFFFFFF; //4 bytes

        long[] returnValue = new long[4];
        for (int i = 0; i < 4; i++) {
            // Round-tripping through hex yields the unsigned value. Example: -1 → "ffffffff" →
            // 4294967295.
            returnValue[i] = Long.parseLong(Integer.toHexString(intValue[i]), 16); //force the high byte to be interpreted as positive
        }

        return returnValue;
    }

    /**
     * returns the four bytes of the integer, most significant first
     */
    public static byte[] splitInteger(int intValue) {
        // Example: 0x01020304 → {1, 2, 3, 4}.
        return new byte[]{(byte) ((intValue >> 24) & 0xFF),
                (byte) ((intValue >> 16) & 0xFF),
                (byte) ((intValue >> 8) & 0xFF),
                (byte) (intValue & 0xFF)
        };
    }

    /**
     * returns a unified signed integer of an array of unsigned bytes
     */
    public static int unifyInteger(byte[] byteArray) {
        // The inverse of splitInteger. Masking with 0xFF stops negative bytes from sign-extending
        // over the higher bytes.
        return (0xFF & byteArray[3]) |
                ((0xFF & byteArray[2]) << 8) |
                ((0xFF & byteArray[1]) << 16) |
                ((0xFF & byteArray[0]) << 24);
    }

    /**
     * A Damm digit of 0 is stored as 10, so a packed byte is never 0. validateCheckDigit maps 10
     * back to 0.
     */
    private static byte computeCheckDigit(long number) {
        String checkDigit = DAMMCheckDigit.getCheckDigit(String.valueOf(number));
        byte checkDigitValue = Byte.parseByte(checkDigit);
        if (checkDigitValue == 0) {
            checkDigitValue = 10;
        }
        return checkDigitValue;
    }

    private static boolean validateCheckDigit(long number, byte checkDigitValue) {
        if (checkDigitValue == 10) {
            checkDigitValue = 0;
        }
        // Appending the correct check digit to the number makes the Damm result "0".
        String parseValidatedText = DAMMCheckDigit.getCheckDigit(String.valueOf(number) + checkDigitValue);
        return parseValidatedText.equals("0");
    }

    private static class DAMMCheckDigit {

        /**
         * The table that will be used to perform the operations.
         * The table is a Latin square.
         */
        private static byte matrix[][] = new byte[][]{
                /*
                 *    0, 1, 2, 3, 4, 5, 6, 7, 8, 9
                 */
                {0, 3, 1, 7, 5, 9, 8, 6, 4, 2},
                {7, 0, 9, 2, 1, 5, 4, 8, 6, 3},
                {4, 2, 0, 6, 8, 7, 1, 3, 5, 9},
                {1, 7, 5, 0, 9, 8, 3, 4, 2, 6},
                {6, 1, 2, 3, 0, 4, 5, 9, 7, 8},
                {3, 6, 7, 4, 2, 0, 9, 5, 8, 1},
                {5, 8, 6, 9, 7, 2, 0, 1, 3, 4},
                {8, 9, 4, 5, 3, 6, 2, 0, 1, 7},
                {9, 4, 3, 8, 6, 1, 7, 2, 0, 5},
                {2, 5, 8, 1, 4, 3, 6, 7, 9, 0}
        };

        //Compute the check digit of a string of digits
        public static String getCheckDigit(String input) {
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) { //only digits are allowed
                if (!Character.isDigit(chars[i])) {
                    throw new IllegalArgumentException("Illegal format : " + input);
                }
            }

            // Start in row 0 and move to matrix[row][digit] for each digit. The final row is the
            // check digit, always a single character 0-9.
            byte intermeddiateRow = 0;
            for (int i = 0; i < chars.length; i++) {
                byte currentColumn = Byte.valueOf(Character.toString(chars[i]));
                intermeddiateRow = matrix[intermeddiateRow][currentColumn];
            }

            return intermeddiateRow + "";
        }
    }
}
