package com.ixvarel.calculateestimation;

public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
