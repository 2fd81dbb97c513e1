package com.drasafen.wzkn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input checks of sign-in, sign-up, patients and feedback, and the masking of numbers.
 */
public class AppUtilRulesTest {

	@Test
	public void inputChecks() {
		assertTrue(AppUtil.isMobile("13800138000"));
		assertFalse(AppUtil.isMobile("1380013800"));
		assertFalse(AppUtil.isMobile("23800138000"));

		assertTrue(AppUtil.checkIdCard("11010519491231002X"));
		assertTrue(AppUtil.checkIdCard("11010519491231002x"));
		assertTrue(AppUtil.checkIdCard("440301199003071230"));
		assertFalse(AppUtil.checkIdCard("440301199003071231"));
		assertFalse(AppUtil.checkIdCard("44030119900307123"));

		assertTrue(AppUtil.isCorrectPwd("abc123"));
		assertFalse(AppUtil.isCorrectPwd("abc12"));
		assertFalse(AppUtil.isCorrectPwd("abc 123"));

		assertTrue(AppUtil.isCorrectName("张三"));
		assertTrue(AppUtil.isCorrectName("Li Lei"));
		assertFalse(AppUtil.isCorrectName("张"));
		assertFalse(AppUtil.isCorrectName("张3"));

		assertTrue(AppUtil.checkEmail("a.b@example.com"));
		assertFalse(AppUtil.checkEmail("a.b@example"));
	}

	@Test
	public void hideNumber() {
		assertEquals("138*****000", AppUtil.hideNumber("13800138000", 0, 3, 8));
		assertEquals("44030*********1230", AppUtil.hideNumber("440301199003071230", 0, 5, 14));
		assertEquals("", AppUtil.hideNumber("", 0, 3, 8));
		assertNull(AppUtil.hideNumber(null, 0, 3, 8));
	}
}
