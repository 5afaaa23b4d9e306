/*
 * Holds preference key strings as static fields, plus two static values, rateDelay and
 * isRateShown, that any code can change at run time.
 */
package org.bramerel.gallery.utils;

public class PrefKeys {

    public static String appOpeningCounter = "colunterappopening";
    public static String isRateGiven = "isrategiven";
    public static String securityQuestion = "SecurityQuesttion";
    public static String securityAnswer = "Securityanswer";
    public static String isQuestionSet = "isquestionset";
    public static int rateDelay = 2;
    public static boolean isRateShown = false;

}
