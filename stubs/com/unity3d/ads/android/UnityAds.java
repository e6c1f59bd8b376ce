/*
 * Stand-in for the Unity Ads service, which this build does not have: no ad is ever ready
 * unless a test sets one.
 */
package com.unity3d.ads.android;

public class UnityAds {
	static boolean ready = false;

	public static boolean canShow() {
		return ready;
	}
}
