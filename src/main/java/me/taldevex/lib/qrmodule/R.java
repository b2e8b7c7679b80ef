package me.taldevex.lib.qrmodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static final int possible_result_points = 0x7f0603dd;
		public static final int result_view = 0x7f0603f3;
		public static final int viewfinder_frame = 0x7f06043c;
		public static final int viewfinder_laser = 0x7f06043d;
		public static final int viewfinder_mask = 0x7f06043e;
	}
	public static final class drawable {
		private drawable() {}

		public static final int ic_arrow_back_white_36dp = 0x7f080123;
		public static final int ic_flash_off_white_36dp = 0x7f080158;
		public static final int ic_flash_on_white_36dp = 0x7f080159;
	}
	public static final class id {
		private id() {}

		public static final int back_btn = 0x7f0a0092;
		public static final int capture_flash = 0x7f0a0129;
		public static final int flash_btn = 0x7f0a0203;
		public static final int preview_view = 0x7f0a034a;
		public static final int viewfinder_view = 0x7f0a055f;
	}
	public static final class layout {
		private layout() {}

		public static final int activity_qr_scanner = 0x7f0d0026;
	}
	public static final class menu {
		private menu() {}

		public static final int capture_menu = 0x7f0e0000;
	}
	public static final class raw {
		private raw() {}

		public static final int beep = 0x7f110014;
	}
	public static final class string {
		private string() {}

		public static final int app_name = 0x7f120033;
		public static final int flash_light = 0x7f1200d9;
		public static final int scan_hint = 0x7f1201e1;
	}
}
