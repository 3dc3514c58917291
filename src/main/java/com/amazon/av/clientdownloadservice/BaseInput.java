/*
 * A base type for several request input variants, with a JSON writer that turns any of them into
 * one object. BaseInput holds no state of its own. Its nested Generator opens the object, passes
 * the instance to the generator for its subtype, and closes the object, so subtype generators
 * write only fields. The subtype generators are built lazily and kept for the life of the
 * Generator.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

public abstract class BaseInput {
  protected BaseInput(Builder builder) {
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof BaseInput)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes by runtime class, so instances of the same subtype share a hash code.
    return this.getClass().hashCode();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).toString();
  }

  public static abstract class Builder {
  }

  public static class Generator implements JacksonJsonGenerator<BaseInput> {
    /**
     * Guava memoize builds the RecordInput generator on first use and returns that same instance
     * after that. The other four suppliers follow the same pattern.
     */
    private final Supplier<RecordInput.Generator> mRecordInputGenerator = Suppliers.memoize(new Supplier<RecordInput.Generator>() {
      @Override
      public RecordInput.Generator get() {
        return new RecordInput.Generator();
      }
    });

    private final Supplier<SummarizeInput.Generator> mSummarizeInputGenerator = Suppliers.memoize(new Supplier<SummarizeInput.Generator>() {
      @Override
      public SummarizeInput.Generator get() {
        return new SummarizeInput.Generator();
      }
    });

    private final Supplier<SyncInput.Generator> mSyncInputGenerator = Suppliers.memoize(new Supplier<SyncInput.Generator>() {
      @Override
      public SyncInput.Generator get() {
        return new SyncInput.Generator();
      }
    });

    private final Supplier<RefreshInput.Generator> mRefreshInputGenerator = Suppliers.memoize(new Supplier<RefreshInput.Generator>() {
      @Override
      public RefreshInput.Generator get() {
        return new RefreshInput.Generator();
      }
    });

    private final Supplier<ReleaseInput.Generator> mReleaseInputGenerator = Suppliers.memoize(new Supplier<ReleaseInput.Generator>() {
      @Override
      public ReleaseInput.Generator get() {
        return new ReleaseInput.Generator();
      }
    });

    @Override
    public void generate(BaseInput baseInput, JsonGenerator jsonGen) throws IOException {
      jsonGen.writeStartObject();
      this.writeFields(baseInput, jsonGen);
      jsonGen.writeEndObject();
    }

    /**
     * Writes only the fields, without braces, so a caller can nest an input inside an object it
     * has already opened. Each subtype check is separate. An input that matches none of the five
     * types writes no fields, and generate then produces {}.
     */
    public void writeFields(BaseInput baseInput, JsonGenerator jsonGen) throws IOException {
      if (baseInput instanceof RecordInput) {
        mRecordInputGenerator.get().writeFields((RecordInput)baseInput, jsonGen);
      }
      if (baseInput instanceof SummarizeInput) {
        mSummarizeInputGenerator.get().writeFields((SummarizeInput)baseInput, jsonGen);
      }
      if (baseInput instanceof SyncInput) {
        mSyncInputGenerator.get().writeFields((SyncInput)baseInput, jsonGen);
      }
      if (baseInput instanceof RefreshInput) {
        mRefreshInputGenerator.get().writeFields((RefreshInput)baseInput, jsonGen);
      }
      if (baseInput instanceof ReleaseInput) {
        mReleaseInputGenerator.get().writeFields((ReleaseInput)baseInput, jsonGen);
      }
    }
  }
}
