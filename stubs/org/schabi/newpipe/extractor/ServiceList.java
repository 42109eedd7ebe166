// Stand-in for the NewPipe extractor, which is not served here and can't reach YouTube.
package org.schabi.newpipe.extractor;

public final class ServiceList {

    public static final StreamingService YouTube = new StreamingService();
}
