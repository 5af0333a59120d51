package net.dalvavo.jomt.jutil;

import java.util.Locale;
import java.util.regex.Pattern;

/** Checks a new file name against the rules of common file systems. */
public final class FileNameValidator {

    /**
     * Rejects < > : " / \ | ? * and control characters 0-31 anywhere in the name.
     */
    private static final Pattern ILLEGAL_CHARS = Pattern.compile("[<>:\"/\\\\|?*\\x00-\\x1F]");
    /**
     * Matched against the whole upper-cased name, so "con" and "Com1.log" are rejected, but
     * CONSOLE and COM0 pass.
     */
    private static final Pattern RESERVED = Pattern.compile("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?");

    private FileNameValidator() {
    }

    /**
     * False for an empty name, "." or "..", a name with a character illegal on Windows or Unix,
     * a name ending in a space or dot, and a reserved device name such as CON or LPT1.txt.
     */
    public static boolean isValidFileName(String name) {
        // Null is treated like an empty name.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        if (ILLEGAL_CHARS.matcher(name).find()) {
            return false;
        }
        if (name.endsWith(" ") || name.endsWith(".")) {
            return false;
        }
        // Locale.ROOT keeps upper-casing the same whatever the default locale, for example in
        // Turkish.
        return !RESERVED.matcher(name.toUpperCase(Locale.ROOT)).matches();
    }
}
