/*
 * Collects the media files of a parsed VAST document by scanning for MediaFile elements at any
 * depth, in document order, and exposes the list to the media file selection.
 */
package app.vast.model;

import app.render.FileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Every MediaFile element of a VAST document.
 */
public class VastAd {
    public final List<MediaFile> mediaFiles = new ArrayList<>();

    public VastAd(Document document) {
        NodeList nodes = document.getElementsByTagName(VastTag.MEDIA_FILE.tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // The element's trimmed text becomes the url; width and height go through parseSize so
            // bad values cannot abort the scan.
            mediaFiles.add(new MediaFile(FileUtils.getNodeText(element), element.getAttribute("type"),
                    parseSize(element.getAttribute("width")), parseSize(element.getAttribute("height"))));
        }
    }

    private static int parseSize(String value) {
        try {
            // Absent, blank or non-numeric sizes such as 640px throw NumberFormatException and
            // become 0; " 720 " parses as 720 after trim.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}
