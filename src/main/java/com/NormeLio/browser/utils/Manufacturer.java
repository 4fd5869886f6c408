/*
 * A fixed set of three device-maker constants, with no fields or behaviour.
 */
package com.NormeLio.browser.utils;

public enum Manufacturer {

	SAMSUNG,
	XIAOMI,
	MEIZUI
}
