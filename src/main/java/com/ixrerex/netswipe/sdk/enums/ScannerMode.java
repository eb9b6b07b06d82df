package com.ixrerex.netswipe.sdk.enums;

/**
 * Used to indicate which method of OCR scanning should be used.
 */
public enum ScannerMode {
        NATIVE,
        PSEUDO,
        /**
         * NONE selects no OCR scanning at all.
         */
        NONE,
}
