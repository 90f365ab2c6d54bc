package app.download;

import android.content.Context;
import android.net.Uri;

import app.images.loader.ImageDownloader;
import app.images.loader.PolicyFlags;

import httpclient.DiskCache;
import httpclient.HttpBody;
import httpclient.HttpCacheControl;
import httpclient.HttpCall;
import httpclient.HttpClient;
import httpclient.HttpRequest;
import httpclient.HttpResponse;

import java.io.File;
import java.io.IOException;

/**
 * Loads images through an HTTP client whose disk cache is set by the chosen constructor.
 */
public final class CacheDownloader implements ImageDownloader {
  private final HttpCall.Factory client;

  public CacheDownloader(Context context, long maxSize) {
    this(cacheDirectory(context), maxSize);
  }

  public CacheDownloader(HttpClient client) {
    this.client = client;
    client.cache();
  }

  public CacheDownloader(File cacheDir, long maxSize) {
    this(buildClient(cacheDir, maxSize));
  }

  private static HttpClient buildClient(File cacheDir, long maxSize) {
    HttpClient.Builder builder = new HttpClient.Builder();
    builder.cache(new DiskCache(cacheDir, maxSize));
    return builder.build();
  }

  /** Create the default cache directory in the application cache directory. */
  private static File cacheDirectory(Context context) {
    Context appContext = context.getApplicationContext();
    File cache = new File(appContext.getCacheDir(), "picasso-cache");
    // The mkdirs result is ignored, so the path is returned even if creating it failed.
    if (!cache.exists()) {
      //noinspection ResultOfMethodCallIgnored
      cache.mkdirs();
    }
    return cache;
  }

  @Override public ImageDownloader.Result load(Uri uri, int networkPolicy) throws IOException {
    HttpCacheControl cacheControl = null;
    // A policy of 0 leaves cache control unset, so the client's own caching rules apply.
    if (networkPolicy != 0) {
      if (PolicyFlags.isOfflineOnly(networkPolicy)) {
        cacheControl = HttpCacheControl.FORCE_CACHE;
      } else {
        HttpCacheControl.Builder builder = new HttpCacheControl.Builder();
        // Each flag that is missing turns off its half: reading adds no-cache, writing adds
        // no-store.
        if (!PolicyFlags.shouldReadFromDiskCache(networkPolicy)) {
          builder.noCache();
        }
        if (!PolicyFlags.shouldWriteToDiskCache(networkPolicy)) {
          builder.noStore();
        }
        cacheControl = builder.build();
      }
    }

    HttpRequest.Builder builder = new HttpRequest.Builder();
    builder.url(uri.toString());
    if (cacheControl != null) {
      builder.cacheControl(cacheControl);
    }

    HttpResponse response = client.newCall(builder.build()).execute();
    int responseCode = response.code();
    // Every status of 300 or above is an error, redirects included. The body is closed before
    // throwing so the response is not left open.
    if (responseCode >= 300) {
      response.body().close();
      throw new ImageDownloader.StatusException(responseCode + " " + response.message(), networkPolicy, responseCode);
    }

    // The response counts as cached when it carries a cache response.
    boolean fromCache = response.cacheResponse() != null;

    HttpBody responseBody = response.body();
    // The caller gets the open body stream and must close it.
    return new ImageDownloader.Result(responseBody.byteStream(), fromCache, responseBody.contentLength());
  }
}
