/*
 * Buffers lines from OkHttp's logging interceptor and, on flush, splits them into a request
 * section and a response section for a subclass to write out. If no line starts with "--> END",
 * every line goes to the request section. The buffer is cleared after logLines returns.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Request;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import okhttp3.logging.HttpLoggingInterceptor;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class HttpLogger implements HttpLoggingInterceptor.Logger {
  private final List<String> mLines = new ArrayList<>();

  @Override
  public final void log(@Nonnull String message) {
    mLines.add(checkNotNull(message, "message"));
  }

  public final void flush(@Nonnull Request request) {
    checkNotNull(request, "request");

    final List<String> requestLines = new ArrayList<>(mLines.size());
    final List<String> responseLines = new ArrayList<>(mLines.size());
    List<String> currentSection = requestLines;

    for (String line : mLines) {
      if (line == null) {
        continue;
      }

      currentSection.add(line);
      // The "--> END" marker line stays in the request list; only the lines after it go to the
      // response list, and later marker lines do not switch back.
      if (line.startsWith("--> END")) {
        currentSection = responseLines;
      }
    }

    logLines(request, requestLines, responseLines);
    mLines.clear();
  }

  protected abstract void logLines(
      @Nonnull Request request,
      @Nonnull List<String> requestLines,
      @Nonnull List<String> responseLines);
}
