package com.selterix.commons.utils;

/**
 * Screen tracking. Nothing in the app says what a tracked screen records, so this stand-in records
 * nothing.
 */
public class Analytics {

    public static class Screen {

        public static void trackScreen() {
        }
    }
}
