/*
 * Loads region data once from the region.txt asset, parses it with Gson into a Region and keeps it
 * cached on a singleton until clear() drops both the cache and the singleton.
 */
package com.garmenia.weilianjie.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garmenia.weilianjie.bean.region.Region;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionUtil {

    private Context context;
    private static RegionUtil instance = null;
    private Region region;

    private RegionUtil(Context context) {
        this.context = context;
    }

    /**
     * The context is fixed by the first call, and later contexts are ignored until clear() resets
     * the singleton.
     */
    public static RegionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RegionUtil(context);
        }
        return instance;
    }

    public Region getRegion() {
        if (region == null) {
            try (InputStream is = context.getResources().getAssets().open("region.txt")) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int i = -1;
                while ((i = is.read()) != -1) {
                    baos.write(i);
                }
                // toString() decodes the collected bytes with the platform default charset.
                String json = baos.toString();
                // An empty asset returns null without caching, so the next call reads the file
                // again. An IOException likewise leaves the cache null.
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                Gson gson = new Gson();
                region = gson.fromJson(json, Region.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return region;
    }

    public void clear() {
        region = null;
        instance = null;
    }
}
