package com.peltario.comic.encrypt;

/**
 * 资源 ID 常量
 *
 */
public final class R {
	


	public static final class string {
		public static final int app_name=0x7f0e00cc;
	}
}
