package com.normelia.module.common.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions {
}
