package com.elnerio.android.lib.model.a;

/**
 * An enum that identifies specific message direction.
 */
public enum MessageDirection {
  /** Mobile originated message. */
  MO,
  /** Mobile terminated message. */
  MT
}
