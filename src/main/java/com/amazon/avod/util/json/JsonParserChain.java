package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.util.JsonParserDelegate;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Takes a list of pre-existing {@link JsonParser}s and chains their output together, so that
 * it appears as one.
 */
public class JsonParserChain extends JsonParserDelegate {
    private static final JsonParser NO_PARSER = null;
    private final ImmutableList<JsonParser> mParsers;
    private int mNextParserIndex = 0;

    public JsonParserChain(@Nonnull final ImmutableList<JsonParser> parsers) {
        // JsonParserDelegate takes its delegate at construction. Null is passed here and replaced
        // by nextParser() below before any token can be read.
        super(NO_PARSER);
        Preconditions.checkArgument(parsers != null && !parsers.isEmpty(),
                "chain must be built from at least one JsonParser");

        mParsers = parsers;
        // Points the delegate at the first parser. The non-empty check above guarantees this is
        // not null.
        nextParser();
    }

    /**
     * Returns the next token of the current parser, moving on to the following parsers in the
     * chain once the current one is exhausted.
     */
    @Override
    public JsonToken nextToken() throws IOException, JsonParseException {
        return nextTokenFromChain();
    }

    @Nullable
    private JsonToken nextTokenFromChain() throws IOException, JsonParseException {
        // A null token means the current parser hit end of input. The chain then moves on, so
        // callers see one continuous token stream and get null only after the last parser is
        // exhausted.
        final JsonToken nullabledNextToken = delegate.nextToken();
        if (nullabledNextToken != null) {
            return nullabledNextToken;
        }

        // if lead delegate has reached the end, close it and move to the next
        delegate.close();

        if (nextParser() == null) {
            return null;
        } else {
            // Recursion depth grows by one for each consecutive parser that yields no tokens.
            return nextTokenFromChain();
        }
    }

    @Nullable
    private JsonParser nextParser() {
        if (mNextParserIndex >= mParsers.size()) {
            return null;
        }

        final JsonParser nextParser = mParsers.get(mNextParserIndex);
        delegate = nextParser;
        // After this, mNextParserIndex always names the parser following the current delegate.
        mNextParserIndex += 1;
        return nextParser;
    }
    
    @Override
    public void close() throws IOException {
        // This chain takes ownership of the parsers, so it must close them when chain is closed
        for (final JsonParser parser : mParsers) {
            // Closes every parser in the list, including those already closed while advancing
            // through the chain.
            parser.close();
        }
    }
}
