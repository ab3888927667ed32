package com.pridelix.mechamechapanicbeta;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
