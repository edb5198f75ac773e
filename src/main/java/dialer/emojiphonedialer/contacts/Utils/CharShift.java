/*
 * Shifts every char of a string one code unit up or down, so shiftDown undoes shiftUp for ordinary
 * text; charToCode and codeToChar are plain casts between char and int.
 */
package dialer.emojiphonedialer.contacts.Utils;

public class CharShift {

    public static String shiftUp(String input) {

        StringBuilder stringBuilder = new StringBuilder();

        char[] chars = input.toCharArray();

        for (char c : chars) {

            // The cast back to char keeps only the low 16 bits, so U+FFFF wraps to U+0000 (and the
            // reverse in shiftDown); e.g. "abc" becomes "bcd".
            stringBuilder.append(codeToChar(charToCode(c) + 1));// shift up each character

        }
        return stringBuilder.toString();
    }

    public static String shiftDown(String input) {

        StringBuilder stringBuilder = new StringBuilder();

        char[] chars = input.toCharArray();

        for (char c : chars) {

            stringBuilder.append(codeToChar(charToCode(c) - 1));

        }
        return stringBuilder.toString();

    }





    public static int charToCode(char c) {

        return (int) c;
    }

    public static char codeToChar(int code) {

        return (char) code;

    }



}
