package com.teltario.wifihdd;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
