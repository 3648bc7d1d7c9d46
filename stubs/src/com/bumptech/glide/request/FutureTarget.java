// Stand-in for Glide (com.github.bumptech.glide:glide) FutureTarget, which no registry here serves.
package com.bumptech.glide.request;

import java.util.concurrent.Future;

/** The pending result of RequestBuilder.submit; get() yields the loaded resource. */
public interface FutureTarget<R> extends Future<R> {
}
