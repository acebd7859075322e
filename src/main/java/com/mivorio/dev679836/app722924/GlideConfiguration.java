package com.mivorio.dev679836.app722924;

import unnamed.DecodeMode;
import unnamed.ImageLoaderBuilder;
import unnamed.ImageLoaderModule;

/**
 * A Glide library configuration which makes it decode images as ARGB_8888.
 */
public class GlideConfiguration implements ImageLoaderModule {
    @Override
    public final void applyOptions(ImageLoaderBuilder builder) {
        // ARGB_8888 uses four bytes per pixel, trading memory for colour quality.
        builder.decodeMode = DecodeMode.PREFER_ARGB_8888;
    }
}
