package com.calrano.doctorli;

public final class R {

	public static final class anim {
		public static final int fade_in = 0x7f040000;
		public static final int fade_out = 0x7f040001;
		public static final int head_in = 0x7f040002;
		public static final int head_out = 0x7f040003;
		public static final int hold = 0x7f040004;
		public static final int push_bottom_in = 0x7f040005;
		public static final int push_bottom_out = 0x7f040006;
		public static final int push_top_in = 0x7f040007;
		public static final int push_top_in2 = 0x7f040008;
		public static final int push_top_out = 0x7f040009;
		public static final int push_top_out2 = 0x7f04000a;
		public static final int slide_in_from_left = 0x7f04000b;
		public static final int slide_in_from_right = 0x7f04000c;
		public static final int slide_out_to_left = 0x7f04000d;
		public static final int slide_out_to_right = 0x7f04000e;
        public static final  int voice_from_icon = 0x7f04000f;
        public static final  int voice_to_icon = 0x7f040010;
	}
	public static final class array {
		public static final int smssdk_country_group_a=0x7f0a0000;
		public static final int smssdk_country_group_b=0x7f0a0001;
		public static final int smssdk_country_group_c=0x7f0a0002;
		public static final int smssdk_country_group_d=0x7f0a0003;
		public static final int smssdk_country_group_e=0x7f0a0004;
		public static final int smssdk_country_group_f=0x7f0a0005;
		public static final int smssdk_country_group_g=0x7f0a0006;
		public static final int smssdk_country_group_h=0x7f0a0007;
		public static final int smssdk_country_group_i=0x7f0a0008;
		public static final int smssdk_country_group_j=0x7f0a0009;
		public static final int smssdk_country_group_k=0x7f0a000a;
		public static final int smssdk_country_group_l=0x7f0a000b;
		public static final int smssdk_country_group_m=0x7f0a000c;
		public static final int smssdk_country_group_n=0x7f0a000d;
		public static final int smssdk_country_group_o=0x7f0a000e;
		public static final int smssdk_country_group_p=0x7f0a000f;
		public static final int smssdk_country_group_q=0x7f0a0010;
		public static final int smssdk_country_group_r=0x7f0a0011;
		public static final int smssdk_country_group_s=0x7f0a0012;
		public static final int smssdk_country_group_t=0x7f0a0013;
		public static final int smssdk_country_group_u=0x7f0a0014;
		public static final int smssdk_country_group_v=0x7f0a0015;
		public static final int smssdk_country_group_w=0x7f0a0016;
		public static final int smssdk_country_group_x=0x7f0a0017;
		public static final int smssdk_country_group_y=0x7f0a0018;
		public static final int smssdk_country_group_z=0x7f0a0019;
	}
	public static final class attr {
        public static final int cvsListPrimaryTextColor=0x7f01000f;
        
        public static final int cvsListSecondaryTextColor=0x7f010010;
        
        public static final int cvsListTimeTextColor=0x7f010011;
        
        public static final int cvsListPrimaryTextSize=0x7f010012;
        
        public static final int cvsListSecondaryTextSize=0x7f010013;
        
        public static final int cvsListTimeTextSize=0x7f010014;
        
        public static final int ctsListPrimaryTextColor=0x7f010015;
        
        public static final int ctsListPrimaryTextSize=0x7f010016;
        
        public static final int ctsListShowSiderBar=0x7f010017;
        
        public static final int ctsListInitialLetterBg=0x7f010018;
        
        public static final int ctsListInitialLetterColor=0x7f010019;
        
        public static final int emojiconRows=0x7f01001a;
        
        public static final int emojiconColumns=0x7f01001b;
        
        public static final int numColumns=0x7f01001c;
        
        public static final int titleBarTitle=0x7f01001d;
        
        public static final int titleBarLeftImage=0x7f01001e;
        
        public static final int titleBarRightImage=0x7f01001f;
        
        public static final int titleBarBackground=0x7f010020;
        
        public static final int switchOpenImage=0x7f010021;
        
        public static final int switchCloseImage=0x7f010022;
        
        public static final int switchStatus=0x7f010023;
        
        public static final int pstsIndicatorColor=0x7f010000;
        
        public static final int pstsUnderlineColor=0x7f010001;
        
        public static final int pstsDividerColor=0x7f010002;
        
        public static final int pstsIndicatorHeight=0x7f010003;
        
        public static final int pstsUnderlineHeight=0x7f010004;
        
        public static final int pstsDividerPadding=0x7f010005;
        
        public static final int pstsTabPaddingLeftRight=0x7f010006;
        
        public static final int pstsScrollOffset=0x7f010007;
        
        public static final int pstsTabBackground=0x7f010008;
        
        public static final int pstsShouldExpand=0x7f010009;
        
        public static final int pstsTextAllCaps=0x7f01000a;
        public static final int msgListMyBubbleBackground=0x7f01000b;
        
        public static final int msgListOtherBubbleBackground=0x7f01000c;
        
        public static final int msgListShowUserAvatar=0x7f01000d;
        
        public static final int msgListShowUserNick=0x7f01000e;
	}
}
