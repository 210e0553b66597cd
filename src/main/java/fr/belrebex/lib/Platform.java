/*
 * Classifies the device once, at class load, from the build's manufacturer string, compared
 * without case; tests assign vendor directly to simulate the other kind.
 */
package fr.belrebex.lib;

import android.os.Build;

/**
 * The kind of device the application runs on.
 */
public class Platform {

	/** Device makers that need their own behaviour. */
	public enum Vendor {
		Fuhu, Other
	}

	/** Maker of this device. */
	public static Vendor vendor = "Fuhu".equalsIgnoreCase(Build.MANUFACTURER) ? Vendor.Fuhu : Vendor.Other;
}
