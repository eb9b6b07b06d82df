package com.jalverex.ui;

/**
 * Internet connection check of the payment screens; they only declare it.
 */
public class ConnectionDetector {
}
