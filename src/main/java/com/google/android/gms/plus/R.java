package com.google.android.gms.plus;

/**
 * The resource ids used by the Google Play services library.
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_plusone_medium_off_client = 2131230851;
        public static final int ic_plusone_small_off_client = 2131230852;
        public static final int ic_plusone_standard_off_client = 2131230853;
        public static final int ic_plusone_tall_off_client = 2131230854;
    }
}
