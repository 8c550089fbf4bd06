package com.norrivik.smartzone.Utils;

/**
 * Phone number checks for the mobile fields. The numbers entered are local ones (the app puts
 * R.string.prefix in front, replacing a leading 0), checked against the country code "00968"
 * (Oman).
 */
public class PhoneHandler {

    /**
     * Format check only: an optional leading '+' followed by 6 to 15 digits (spaces and dashes
     * ignored). Empty or null is not valid.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null)
            return false;
        String p = phone.replaceAll("[\\s-]", "");
        return p.matches("\\+?[0-9]{6,15}");
    }

    /**
     * Checks that number is a possible number of the country whose dialling code is countryCode
     * ("00968", "+968" or "968"). libphonenumber is not a dependency of this project, so this is a
     * plain check: the number is reduced to its national part (country code and trunk 0 removed)
     * and its length and first digit are compared with the country's plan. Oman (968): 8 digits,
     * starting with 2 (fixed line), 7 or 9 (mobile). Other codes: 4 to 14 national digits.
     */
    public static boolean validateUsing_libphonenumber(String countryCode, String number) {
        if (number == null)
            return false;
        String digits = number.replaceAll("[\\s-]", "");
        String code = countryCode == null ? "" : countryCode.replaceFirst("^(\\+|00)", "");

        // "+968..." or "00968...": must carry this country's code, which is then removed.
        boolean international = false;
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
            international = true;
        } else if (digits.startsWith("00")) {
            digits = digits.substring(2);
            international = true;
        }
        if (!digits.matches("[0-9]+"))
            return false;
        if (international) {
            if (code.isEmpty() || !digits.startsWith(code))
                return false;
            digits = digits.substring(code.length());
        } else if (!code.isEmpty() && digits.startsWith(code) && digits.length() > code.length() + 6) {
            // "968" written in front without + or 00
            digits = digits.substring(code.length());
        }
        // trunk prefix, e.g. "091234567"
        if (digits.startsWith("0"))
            digits = digits.substring(1);

        if ("968".equals(code))
            return digits.matches("[279][0-9]{7}");
        return digits.length() >= 4 && digits.length() <= 14;
    }
}
