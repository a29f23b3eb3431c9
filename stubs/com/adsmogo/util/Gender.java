// Stand-in for the AdsMogo SDK's targeting gender.
package com.adsmogo.util;

public enum Gender {
	UNKNOWN, MALE, FEMALE
}
