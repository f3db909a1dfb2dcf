package com.evtetro.mengmeng.rules;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.evtetro.mengmeng.util.StringUtil;

/** The phone check of Login, Register and ChangePhone (a short number is covered by LoginTest). */
public class PhoneTest {

	@Test
	public void onlyElevenDigitsStartingWithOneArePhones() {
		// A spaced ten-digit number and an eleven-digit one starting with 2 both fail.
		assertFalse(StringUtil.isPhone("138 0000 001"));
		assertFalse(StringUtil.isPhone("23800000001"));
	}
}
