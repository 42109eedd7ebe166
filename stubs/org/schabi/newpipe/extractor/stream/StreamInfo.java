// Stand-in for the NewPipe extractor. YouTube can't be reached here, so a video's info comes from
// the stand-in backend: <extractor.backend><id>.json, holding {"title": ..., "stream": ...}, where
// the stream's URL may be relative to that file. The setting is the system property
// extractor.backend.
package org.schabi.newpipe.extractor.stream;

import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class StreamInfo {

    private final String name;
    private final List<VideoStream> videoStreams;

    private StreamInfo(String name, List<VideoStream> videoStreams) {
        this.name = name;
        this.videoStreams = videoStreams;
    }

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ParsingException {
        String id = service.getStreamLHFactory().getId(url);
        URL info = new URL(new URL(System.getProperty("extractor.backend", "http://127.0.0.1:8000/videos/")), id + ".json");
        try (InputStream in = info.openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            VideoStream stream = new VideoStream(new URL(info, json.getString("stream")).toString());
            return new StreamInfo(json.getString("title"), Collections.singletonList(stream));
        } catch (JSONException e) {
            throw new ParsingException("bad info for " + id + ": " + e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
