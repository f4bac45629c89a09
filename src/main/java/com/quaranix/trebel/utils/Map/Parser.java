package com.quaranix.trebel.utils.Map;

/**
 * Each source type supplies its own implementation that produces a Route.
 */
public interface Parser {

    /** Function to be called for each type of parser. Route is found and returned. */
    Route parse();

}
