/*
 * Builds the Universal Image Loader display options once and hands the same objects to every
 * caller; the sets differ only in their placeholder, either a logo drawable or a gray color.
 */
package com.garmenia.weilianjie.utils;

import android.graphics.Bitmap;

import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 各处加载网络图片用的显示参数
 */
public class ImageLoadOptions {

    private static ImageLoadOptions instance;

    private DisplayImageOptions avatarOption;
    private DisplayImageOptions logoOption;
    private DisplayImageOptions grayBgOption;

    public static ImageLoadOptions getInstance() {
        // Created on the first call and reused after that.
        if (instance == null) {
            instance = new ImageLoadOptions();
        }
        return instance;
    }

    private ImageLoadOptions() {
        avatarOption = build(R.drawable.logo);
        logoOption = build(R.drawable.logo);
        grayBgOption = build(R.color.gray_bg);
    }

    // 加载中、地址为空、加载失败都显示同一张占位图
    private DisplayImageOptions build(int placeholder) {
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel and no alpha, half the memory of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 头像
     */
    public DisplayImageOptions getAvatarOption() {
        return avatarOption;
    }

    /**
     * 列表里的小图
     */
    public DisplayImageOptions getLogoOption() {
        return logoOption;
    }

    /**
     * 灰底占位的大图（轮播广告）
     */
    public DisplayImageOptions getGrayBgOption() {
        return grayBgOption;
    }

    /**
     * 分享详情里的大图
     */
    public DisplayImageOptions getVideoImgOption() {
        // Returns the same options object as getGrayBgOption.
        return grayBgOption;
    }
}
