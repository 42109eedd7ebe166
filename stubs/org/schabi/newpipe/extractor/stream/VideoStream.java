// Stand-in for the NewPipe extractor: one playable stream of a video.
package org.schabi.newpipe.extractor.stream;

public class VideoStream {

    private final String content;

    VideoStream(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
