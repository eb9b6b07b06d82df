/*
 * Lists four orientations, each tied to a rotation angle in degrees, from 0 to 270 in 90-degree
 * steps.
 */
package com.ixrerex.netswipe.sdk.enums;

public enum Orientation {
        PORTRAIT(0),
        LANDSCAPE(90),
        INVERTED_PORTRAIT(180),
        INVERTED_LANDSCAPE(270);

        /**
         * Rotation angle for the constant, fixed when the constant is created.
         */
        private final int degrees;

        Orientation(int degrees) {
                this.degrees = degrees;
        }

        /**
         * @return degrees to rotate
         */
        public final int getDegrees() {
                return degrees;
        }
}
