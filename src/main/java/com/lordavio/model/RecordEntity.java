/*
 * Pairs two public title strings, TitleAr and TitleEn, with no logic.
 */
package com.lordavio.model;

public class RecordEntity {
	public String TitleAr;
	public String TitleEn;
}
