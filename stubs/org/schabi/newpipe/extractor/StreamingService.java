// Stand-in for the NewPipe extractor: the YouTube service.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.linkhandler.LinkHandlerFactory;

public class StreamingService {

    private final LinkHandlerFactory streamLHFactory = new LinkHandlerFactory();

    public LinkHandlerFactory getStreamLHFactory() {
        return streamLHFactory;
    }
}
