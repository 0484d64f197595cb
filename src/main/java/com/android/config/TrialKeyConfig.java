package com.android.config;

/**
 * What this build offers of free trials, auto-renew and the local-app edition. They only choose offers
 * and layouts: a trial or VIP is still granted by the server alone.
 */
public class TrialKeyConfig {
    /** One-day trials instead of three-day ones. */
    public static boolean isShortTrial() {
        return false;
    }

    public static boolean isOneDayTrial() {
        return isShortTrial();
    }

    /** The "one free trial" edition that keeps its trial end under its own key. */
    public static boolean isFreeOneTrial() {
        return false;
    }

    /** The edition whose ad entries start trials (and no-ad free days). */
    public static boolean isFreeTrialBuild() {
        return false;
    }

    public static boolean isFreeTrialOff() {
        return false;
    }

    /** The trial is first offered by the back-press prompt; the trial button shows after it. */
    public static boolean isTrialPromptEnabled() {
        return true;
    }

    public static boolean requiresTrialFlag() {
        return isTrialPromptEnabled();
    }

    /** No-ad orders in a row of their own, beside the auto-renew ones. */
    public static boolean isCycleEnabled() {
        return false;
    }

    public static boolean isLocalAppBuild() {
        return false;
    }

    public static boolean isNoAdTrialBuild() {
        return false;
    }
}
