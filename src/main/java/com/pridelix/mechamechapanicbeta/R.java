package com.pridelix.mechamechapanicbeta;

public final class R {
	public static final class drawable {
		public static final int close = 0x7f020000;
		public static final int detailstackicon = 0x7f020001;
		public static final int dropshadow = 0x7f020002;
		public static final int ic_launcher = 0x7f020003;
		public static final int icon = 0x7f020004;
		public static final int logo = 0x7f020005;
		public static final int notifyicon = 0x7f020006;
	}
	public static final class id {
		public static final int headerWebView = 0x7f080000;
		public static final int webViewContainer = 0x7f080001;
		public static final int contentWebView = 0x7f080002;
		public static final int spinnerView = 0x7f080003;
		public static final int spinnerBackground = 0x7f080004;
		public static final int progressBar1 = 0x7f080005;
		public static final int iconView = 0x7f080006;
		public static final int titletext = 0x7f080007;
		public static final int moretext = 0x7f080008;
		public static final int countIconView = 0x7f080009;
		public static final int counttext = 0x7f08000a;
		public static final int deviceinfo = 0x7f08000b;
	}
	public static final class layout {
		public static final int content = 0x7f030000;
		public static final int main = 0x7f030001;
		public static final int notificationlayout = 0x7f030002;
	}
	public static final class menu {
		public static final int debugmenu = 0x7f070000;
	}
	public static final class raw {
		public static final int no_connection = 0x7f040000;
	}
	public static final class string {
		public static final int app_name = 0x7f050001;
		public static final int hello = 0x7f050000;
	}
	public static final class style {
		public static final int NotificationText = 0x7f060000;
		public static final int NotificationTitle = 0x7f060001;
	}
	public static final class attr {
	}
}
