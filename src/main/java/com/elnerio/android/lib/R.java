package com.elnerio.android.lib;

public final class R {
}
