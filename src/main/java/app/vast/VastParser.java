/*
 * Resolves a VAST response together with its chain of wrapper responses, then picks the video file
 * to play. parseVastChain parses a stream and appends its VAST element as text to a shared buffer.
 * It then follows the first ad tag URI recursively, up to depth 10. buildDocument wraps the buffer
 * in one root so all collected VAST elements parse as a single document. selectMediaFile drops
 * unusable media files and picks the one whose area is nearest the width times height given to the
 * constructor.
 */
package app.vast;

import app.vast.model.MediaFile;
import app.vast.model.VastAd;
import app.vast.model.VastTag;

import app.ads.log.Logger;
import app.render.FileUtils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class VastParser {
    public final int targetArea;
    /**
     * Collects serialized VAST elements from every level of the chain, in the order they were
     * reached; it is only appended to, so one parser serves one chain.
     */
    public final StringBuilder xmlBuffer;
    public VastAd vastAd;

    public VastParser(int width, int height) {
       this.xmlBuffer = new StringBuilder(500);
       // For example, 640 by 360 gives a target area of 230400.
       this.targetArea = width * height;
    }

   /**
    * Appends the VAST element of the stream to the buffer and follows wrapper ad tag URIs.
    * Returns 0 on success, otherwise an error code.
    */
   public final int parseVastChain(InputStream stream, int depth) {
      // Depth starts at 0 for the first response, so levels 0 through 9 are parsed and a tenth
      // wrapper hop returns code 6.
      if (depth >= 10) {
         Logger.log(Log.ERROR, "VAST wrapping exceeded max depth of 10.");
         return 6;
      }

      Document document;
      try {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         // a DTD's external entities read as empty, so a remote VAST reaches no local file or other host
         builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
         document = builder.parse(stream);
         document.getDocumentElement().normalize();
      } catch (Exception e) {
         Logger.log(Log.ERROR, e.getMessage(), e);
         document = null;
      }

      if (document == null) {
         return 3;
      }

      Node vastNode = document.getElementsByTagName("VAST").item(0);
      String vastXml;
      try {
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
         // The XML declaration is left out so each appended fragment can sit inside the single
         // root that buildDocument adds; a declaration in the middle would not parse.
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         StringWriter writer = new StringWriter();
         transformer.transform(new DOMSource(vastNode), new StreamResult(writer));
         vastXml = writer.toString();
      } catch (Exception e) {
         Logger.log(Log.ERROR, "error converting node to xml string", e);
         vastXml = null;
      }
      this.xmlBuffer.append(vastXml);

      NodeList adTagUris = document.getElementsByTagName(VastTag.VAST_AD_TAG_URI.tagName);
      if (adTagUris != null && adTagUris.getLength() != 0) {
         // Only the first ad tag URI is followed. Its target is read with URL.openStream, and the
         // deeper call's result becomes this call's result, so the caller sees the innermost
         // outcome.
         String uri = FileUtils.getNodeText(adTagUris.item(0));
         InputStream wrappedStream = null;
         try {
            wrappedStream = new URL(uri).openStream();
            return this.parseVastChain(wrappedStream, depth + 1);
         } catch (Exception e) {
            Logger.log(Log.ERROR, "error opening inputStream for node, uri=" + uri, e);
            return 2;
         } finally {
            if (wrappedStream != null) {
               try {
                  wrappedStream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

      return 0;
   }

   public final Document buildDocument() {
      // Each call wraps the buffer again, so call it once, after parseVastChain has finished; a
      // parse failure returns null.
      this.xmlBuffer.insert(0, "<VASTS>");
      this.xmlBuffer.append("</VASTS>");
      String xml = this.xmlBuffer.toString();
      Document document;
      try {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         InputSource source = new InputSource();
         source.setCharacterStream(new StringReader(xml));
         document = builder.parse(source);
      } catch (Exception e) {
         Logger.log(Log.ERROR, "error converting string to document", e);
         document = null;
      }

      return document;
   }

   public final MediaFile selectMediaFile(VastAd ad) {
      List<MediaFile> mediaFiles = ad.getMediaFiles();
      if (mediaFiles != null) {
         if (!mediaFiles.isEmpty()) {
            List<MediaFile> validFiles = new LinkedList<>();

            for (MediaFile mediaFile : mediaFiles) {
               if (TextUtils.isEmpty(mediaFile.url)) {
                  Logger.log(Log.ERROR, "ignoring VAST mediaFile with no url, file=" + mediaFile);
               } else if (TextUtils.isEmpty(mediaFile.type)) {
                  Logger.log(Log.ERROR, "ignoring VAST mediaFile with no type, file=" + mediaFile);
               } else if (!mediaFile.type.matches("video/.*(?i)(mp4|3gpp|mp2t|webm|matroska|flv)")) {
                  Logger.log(Log.ERROR, "ignoring VAST mediaFile with unsupported type, file=" + mediaFile);
               } else if (mediaFile.width >= 1 && mediaFile.width <= 5000) {
                  if (mediaFile.height >= 1 && mediaFile.height <= 5000) {
                     validFiles.add(mediaFile);
                  } else {
                     Logger.log(Log.ERROR, "ignoring VAST mediaFile with invalid height, file=" + mediaFile);
                  }
               } else {
                  Logger.log(Log.ERROR, "ignoring VAST mediaFile with invalid width, file=" + mediaFile);
               }
            }

            if (validFiles.isEmpty()) {
               Logger.log(Log.ERROR, new StringBuilder("got vast with no valid media files, total files=").append(mediaFiles.size()).toString());
               return null;
            }

            // pick the file whose area is closest to the requested one
            int bestDifference = Integer.MAX_VALUE;
            MediaFile bestFile = null;

            for (MediaFile candidate : validFiles) {
               // Ties keep the earlier file because the comparison is strict. Example with a
               // 230400 target: 320 by 240 differs by 153600 and 854 by 480 by 179520, so 320 by
               // 240 wins.
               int difference = Math.abs(this.targetArea - candidate.width * candidate.height);
               if (difference < bestDifference) {
                  bestFile = candidate;
                  bestDifference = difference;
               }
            }

            return bestFile;
         }
      }

      // Reached when the media file list is null or empty.
      Logger.log(Log.ERROR, "invalid vast - got vast with no media files");
      return null;
   }
}
