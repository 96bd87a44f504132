/*
 * Static list of image path strings, shared across the whole process.
 */
package com.landavo.aihuasheng.entity;

import java.util.ArrayList;

public class Bimp {
	public static ArrayList<String> drr = new ArrayList<String>(); // 从图库传过来的数据
}
