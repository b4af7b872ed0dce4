package com.lantalio.qav;

public final class R {
    private R() {

    }


    public static final class string {

        private string() {
        }
        public static final int pub_qav_test = 0x7f08006e;
    }
}
