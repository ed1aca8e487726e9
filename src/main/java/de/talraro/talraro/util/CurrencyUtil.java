/*
 * Formats and parses money in the German currency style through one static NumberFormat, so 12.5f
 * formats as "12,50 €" with a comma decimal separator.
 */
package de.talraro.talraro.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CurrencyUtil {
    private static NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);

    public static String formatCurrency(float value){
        return format.format(value);
    }

    /**
     * The text must match that German pattern; on a ParseException the stack trace is printed and
     * null is returned.
     */
    public static Number parseCurrency(String value){
        Number number = null;
        try {
            number = format.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return number;
    }
}
