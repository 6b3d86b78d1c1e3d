package com.google.gson.stream;

import java.io.IOException;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.bind.JsonTreeReader;

/**
 * Promotes a pending object-member name so it can be read as a value. Tree readers handle this
 * themselves; stream readers have their peeked token kind swapped.
 */
final class b extends JsonReaderInternalAccess {
    @Override
    public void promoteNameToValue(JsonReader jsonReader) throws IOException {
        if (jsonReader instanceof JsonTreeReader) {
            ((JsonTreeReader) jsonReader).promoteNameToValue();
            return;
        }
        // A peeked value of 0 means nothing is buffered yet, so the next token is peeked first.
        int current = jsonReader.peeked;
        if (current == 0) {
            current = jsonReader.doPeek();
        }
        // Each name token kind maps to its matching string kind; any other token is not a name and
        // is rejected.
        if (current == 13) {
            jsonReader.peeked = 9;
        } else if (current == 12) {
            jsonReader.peeked = 8;
        } else if (current == 14) {
            jsonReader.peeked = 10;
        } else {
            throw new IllegalStateException("Expected a name but was " + jsonReader.peek() + jsonReader.locationString());
        }
    }
}
