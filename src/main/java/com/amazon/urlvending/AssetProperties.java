/*
 * Parses a JSON object into an AssetProperties that carries no data, with each parser call wrapped
 * in a ServiceTypesProxy trace. The tree path checks that the node is an object and then ignores
 * its contents. The streaming path consumes the object's contents without reading any of them.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class AssetProperties {

  private AssetProperties (Builder builder) {
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof AssetProperties)) {
      return false;
    } else {
      // Any two AssetProperties instances compare equal, since there is no state to compare;
      // hashCode below depends only on the runtime class.
      return true;
    }
  }

  @Override
  public int hashCode() {
    return this.getClass().hashCode();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .toString();
  }

  public static class Parser extends JacksonJsonParserBase<AssetProperties> {


    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);

    }

    @Override
    @Nonnull
    public AssetProperties parse(@Nonnull final JsonNode jsonNode) throws
        IOException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AssetProperties:ParseTree");

      try {
        return parseInternal(jsonNode);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Override
    @Nonnull
    public AssetProperties parse(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      final ServiceTypesProxy apiProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = apiProxy.beginTrace("AssetProperties:Parse");

      try {
        return parseInternal(jp);
      } finally {
        apiProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private AssetProperties parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
      // This is the only validation in the tree path: any fields inside the object are ignored,
      // and the result is always an empty AssetProperties.
      JsonParsingUtils.throwIfNotObject(jsonNode, "AssetProperties");

      final Builder resultBuilder = new Builder();


      return resultBuilder.build();
    }

    @Nonnull
    private AssetProperties parseInternal(@Nonnull final JsonParser jp) throws IOException,
        JsonParseException, JsonContractException {
      // The contents of the current object are skipped, so the parser is left on its closing
      // token on return.
      jp.skipChildren();
      final Builder resultBuilder = new Builder();


      return resultBuilder.build();
        }
  }

  /**
   * The Builder has no fields; build() just returns a new, empty AssetProperties.
   */
  public static class Builder {
    public AssetProperties build() {
      return new AssetProperties(this);
    }
  }
}
