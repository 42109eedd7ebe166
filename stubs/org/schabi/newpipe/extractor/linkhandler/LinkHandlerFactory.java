// Stand-in for the NewPipe extractor: takes the video id out of a watch or youtu.be URL.
package org.schabi.newpipe.extractor.linkhandler;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHandlerFactory {

    private static final Pattern ID = Pattern.compile(
            "^https?://(?:(?:www\\.|m\\.)?youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/)([A-Za-z0-9_-]{11})(?:[&?#].*)?$");

    public String getId(String url) throws ParsingException {
        Matcher matcher = ID.matcher(url);
        if (!matcher.matches()) {
            throw new ParsingException("no video id in " + url);
        }
        return matcher.group(1);
    }
}
