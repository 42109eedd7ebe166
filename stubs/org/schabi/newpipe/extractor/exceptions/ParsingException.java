// Stand-in for the NewPipe extractor: a URL or page it could not read.
package org.schabi.newpipe.extractor.exceptions;

public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }
}
