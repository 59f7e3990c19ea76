package com.c.a;

/**
 * Stand-in for DialogPlus's R under its obfuscated name, as q reads it: points at the resources of
 * the real com.orhanobut.dialogplus library.
 */
public final class n {
    public static final class d {
        public static final int dialogplus_outmost_container = com.orhanobut.dialogplus.R.id.dialogplus_outmost_container;
        public static final int dialogplus_view_container = com.orhanobut.dialogplus.R.id.dialogplus_view_container;
        public static final int dialogplus_header_container = com.orhanobut.dialogplus.R.id.dialogplus_header_container;
        public static final int dialogplus_footer_container = com.orhanobut.dialogplus.R.id.dialogplus_footer_container;
    }

    public static final class e {
        public static final int dialog_view = com.orhanobut.dialogplus.R.layout.dialog_view;
    }
}
