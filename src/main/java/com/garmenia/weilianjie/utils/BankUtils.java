/*
 * Maps a bank's display name to the drawable resource id of its logo by exact string comparison
 * against a fixed list of names.
 */
package com.garmenia.weilianjie.utils;

import com.dianxun.linkv.R;

public class BankUtils {
    /**
     * The literal is the receiver of equals, so a null name matches nothing instead of throwing;
     * matching is exact, with no trimming or case folding, and the first matching branch wins.
     */
    public static int getBankLogoByName(String name) {
        int res = 0;

        if ("中国工商银行".equals(name)) {
            res = R.drawable.yh_gs;

        } else if ("中国农业银行".equals(name)) {
            res = R.drawable.yh_ny;

        } else if ("中国银行".equals(name)) {
            res = R.drawable.yh_zg;

        } else if ("中国建设银行".equals(name)) {
            res = R.drawable.yh_js;

        } else if ("交通银行".equals(name)) {
            res = R.drawable.yh_jt;

        } else if ("中国邮政储蓄银行".equals(name)) {
            res = R.drawable.yh_yz;

        } else if ("中信银行".equals(name)) {
            res = R.drawable.zx;

        } else if ("中国光大银行".equals(name)) {
            res = R.drawable.yh_gd;

        } else if ("华夏银行".equals(name)) {
            res = R.drawable.yh_hx;

        } else if ("中国民生银行".equals(name)) {
            res = R.drawable.yh_ms;

        } else if ("广发银行".equals(name)) {
            res = R.drawable.yh_gf;

        } else if ("招商银行".equals(name)) {
            res = R.drawable.zs;

        } else if ("兴业银行".equals(name)) {
            res = R.drawable.yh_xy;

        } else if ("上海浦东发展银行".equals(name)) {
            res = R.drawable.yh_pf;

        } else if ("平安银行".equals(name)) {
            res = R.drawable.yh_pa;

        } else if ("北京银行".equals(name)) {
            res = R.drawable.yh_bj;

        } else if ("花旗银行".equals(name)) {
            res = R.drawable.yh_hq;

        }

        // Stays 0 when no name matched, so callers must treat 0 as no logo rather than as a valid
        // resource id.
        return res;
    }
}
