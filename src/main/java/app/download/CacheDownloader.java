/*
 * Loads image URIs for Picasso through an OkHttp call factory whose disk cache backs each
 * download. The constructors funnel into the OkHttpClient one: a Context resolves a
 * "picasso-cache" folder under the app cache directory, and a folder and size build a client with
 * a Cache of that size. The client's own cache is kept for shutdown. load turns Picasso's network
 * policy into OkHttp cache control, runs the call synchronously and hands back the body stream,
 * and shutdown closes the shared cache.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;

public final class CacheDownloader implements Downloader {
  private final Call.Factory client;
  private final Cache cache;

  public CacheDownloader(Context context, long maxSize) {
    this(cacheDirectory(context), maxSize);
  }

  public CacheDownloader(OkHttpClient client) {
    this.client = client;
    this.cache = client.cache();
  }

  public CacheDownloader(File cacheDir, long maxSize) {
    this(buildClient(cacheDir, maxSize));
  }

  /**
   * Each call builds a new client around a Cache for the given folder, with maxSize as its limit
   * in bytes.
   */
  private static OkHttpClient buildClient(File cacheDir, long maxSize) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.cache(new Cache(cacheDir, maxSize));
    return builder.build();
  }

  /** Create the default cache directory in the application cache directory. */
  private static File cacheDirectory(Context context) {
    Context appContext = context.getApplicationContext();
    // The application context is used, so the folder path is the same whatever context the caller
    // passes.
    File cache = new File(appContext.getCacheDir(), "picasso-cache");
    if (!cache.exists()) {
      //noinspection ResultOfMethodCallIgnored
      cache.mkdirs();
    }
    return cache;
  }

  @Override public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
    CacheControl cacheControl = null;
    // A policy of 0 sends the request with no cache directives, leaving OkHttp's normal HTTP
    // caching in force. Offline-only wins over the other flags: FORCE_CACHE answers from the cache
    // alone, and OkHttp replies 504 when nothing is stored, which the code check below turns into
    // an exception.
    if (networkPolicy != 0) {
      if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
        cacheControl = CacheControl.FORCE_CACHE;
      } else {
        // noCache makes OkHttp validate with the network instead of serving a stored copy, and
        // noStore keeps the response out of the disk cache; a policy that allows both yields an
        // empty CacheControl.
        CacheControl.Builder builder = new CacheControl.Builder();
        if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
          builder.noCache();
        }
        if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
          builder.noStore();
        }
        cacheControl = builder.build();
      }
    }

    Request.Builder builder = new Request.Builder();
    builder.url(uri.toString());
    if (cacheControl != null) {
      builder.cacheControl(cacheControl);
    }

    okhttp3.Response response = client.newCall(builder.build()).execute();
    int responseCode = response.code();
    // Any 3xx, 4xx or 5xx code ends the load: the body is closed first so the connection is
    // released, then the code, message and policy travel in the exception, e.g. "404 Not Found".
    if (responseCode >= 300) {
      response.body().close();
      throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
    }

    // The response counts as cached when it carries a cache response.
    boolean fromCache = response.cacheResponse() != null;

    ResponseBody responseBody = response.body();
    // The open body stream passes to the caller, who must close it; contentLength is -1 when the
    // server sends no length.
    return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
  }

  @Override public void shutdown() {
    // Errors while closing the cache are swallowed, so shutdown does not throw IOException.
    try {
      cache.close();
    } catch (IOException ignored) {
    }
  }
}
