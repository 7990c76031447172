package com.bradalio.radio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ICYStream metadata
 */
public class IcyStreamMeta implements Serializable {

    /**
     * Stays null until a full read. Afterwards it is at least an empty map, which stops
     * getMetadata from fetching again.
     */
    private Map<String, String> metadata = null;

    protected URL streamUrl;
    private Map<String, List<String>> headers;
    private boolean noIcyMetadata;

    private Map<String,String> lastMetadata;

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
        noIcyMetadata = false;
    }

    /**
     * Opens a new connection on each call. SHORT fills headers only and leaves metadata untouched;
     * FULL also reads the first metadata block after metaInt audio bytes.
     */
    private synchronized void readMetadata(Mode mode) throws IOException {
        int metaInt;
        URLConnection con = this.streamUrl.openConnection();
        // Closed and disconnected on every way out, including the early returns and errors.
        InputStream inStream = null;
        try {
            // Without this request header an ICY server sends no metadata blocks in the stream.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept-Charset","UTF-8");
            con.setRequestProperty("Accept", null);
            con.connect();

            Map<String,List<String>> tmpHeaders = con.getHeaderFields();
            // Only the six headers below are kept. Each one is always present in the map, as an empty
            // list when the response lacked it.
            headers = new HashMap<String, List<String>>(tmpHeaders.size());
            copyHeader("icy-br", tmpHeaders);
            copyHeader("icy-name", tmpHeaders);
            copyHeader("icy-genre", tmpHeaders);
            copyHeader("ice-audio-info", tmpHeaders);
            copyHeader("icy-description", tmpHeaders);
            copyHeader("Content-Type", tmpHeaders);

            if (mode==Mode.SHORT){
                return;
            }
            // Set before reading so that any early return below still leaves a non-null map.
            metadata = Collections.emptyMap();

            inStream = con.getInputStream();


            if((tmpHeaders.containsKey("icy-metaint"))){
                metaInt = Integer.parseInt(tmpHeaders.get("icy-metaint").get(0));
            }else{
                // the header is not in the connection headers, so read the raw response head from the stream
                StringBuilder strHeaders = new StringBuilder(57346);
                char c;
                int read;
                int iter = 0;
                // Stops at the blank line that ends the head or at the end of the stream, or returns
                // after 57344 characters with metadata still empty.
                while ((read = inStream.read()) != -1) {
                    c = (char) read;
                    strHeaders.append(c);
                    iter++;
                    if (strHeaders.length() > 5 &&
                            (strHeaders.substring((strHeaders.length() - 4),strHeaders.length())
                                    .equals("\r\n\r\n"))) {
                        break;
                    }

                    if(iter > 57344-1){
                        return;
                    }
                }
                // Takes icy-metaint from the raw head. When it is absent, metaInt becomes 0 and the
                // stream is treated as having no metadata.
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(strHeaders.toString());
                if (m.find()) {
                    metaInt = Integer.parseInt(m.group(2));
                }else{
                    metaInt = 0;
                }
            }

            // no meta info existing, return an empty map
            if (metaInt==0){
                noIcyMetadata = true;
                return;
            }

            int b;
            int count = 0;
            // A length byte is at most 255, so a block is at most 255 * 16 = 4080 bytes; the buffer
            // has one more byte for the terminating zero.
            int metaDataLength = 4080; // 4080 is the max length
            int len = 0;
            boolean inData = false;
            byte[] metaBuffer = new byte[4080 + 1];
            metaBuffer[4080 - 1] = 0;

            // Read the metadata
            while ((b = inStream.read()) != -1) {
                // Byte number metaInt + 1 is the length byte; for example, a value of 2 gives a
                // 32-byte block.
                count++;
                // Length of the metadata
                if (count == metaInt + 1)
                    metaDataLength = b * 16;

                // Metadata
                // Bytes metaInt + 2 to metaInt + 1 + metaDataLength are the block.
                inData = count > metaInt + 1 && count <= (metaInt + 1 + metaDataLength);
                if (inData) {
                    // Zero bytes pad the block to a multiple of 16 and are dropped.
                    if (b != 0) {
                        metaBuffer[len++] = (byte) b;
                    }
                }

                if (count > (metaInt + metaDataLength) || len > 4080) {
                    break;
                }
            }
            metaBuffer[len] = 0;

            // Decoded as UTF-8 first. Only a run of three U+FFFD characters triggers the windows-1251
            // retry on the same bytes; a single one does not.
            String responseString = new String(metaBuffer, 0, len,"UTF-8");
            // replacement characters mean the text was not UTF-8, so fall back to Cyrillic
            if(responseString.contains("\uFFFD\uFFFD\uFFFD")){
                responseString = new String(metaBuffer, 0, len,"windows-1251");
            }
            //parse metadata
            metadata = parseMetadata(responseString);
        } finally {
            if (inStream != null) inStream.close();
            if (con instanceof HttpURLConnection) ((HttpURLConnection) con).disconnect();
        }
    }
    /**
     * Copies the values of a header, storing an empty list when the header is missing
     * @param name The header name
     * @param map The header map to copy from
     */
    private void copyHeader(String name, Map<String, List<String>> map) {
      // A new list is stored, so later edits to the connection's map do not reach headers.
      headers.put(name, map.get(name)!=null?new ArrayList<String>(map.get(name)):new ArrayList<String>());
    }

    private void readFull() throws IOException {
        readMetadata(Mode.FULL);
    }

    private void readHeadersOnly() throws IOException {
        // Connects only while no header read has succeeded. An IOException reaches the caller,
        // since headers stay unread.
        if(headers == null){
            readMetadata(Mode.SHORT);
        }
    }

    /**
     * Parse the Metadata String "StreamTitle='Artist - Title';StreamUrl='';"
     * into a more convenient map
     * @param metaString
     * @return a map with all metadata
     */
    public static Map<String, String> parseMetadata(String metaString) {
        // Example: "StreamTitle='A - B';StreamUrl='';" gives {StreamTitle=A - B, StreamUrl=}.
        // Pieces are split on ';', so a value containing ';' or an apostrophe does not match and
        // is dropped. Keys may contain letters only.
        Map<String, String> metaData = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)='([^']*)'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find()) {
                metaData.put(m.group(1), m.group(2));
            }
        }

        return metaData;
    }

    /**
     * The Content-Type identifies the nature of the data included in the entity
     * e.g. Content-Type: audio/mpeg
     * @return the first Content-Type header value, or an empty string
     * @throws IOException when the headers cannot be read
     */
    public String getContentType() throws IOException {
          // A SHORT read is done only when no headers have been read yet.
          if(headers == null){
              readHeadersOnly();
          }
        // copyHeader stores an empty list for a missing header.
        return !headers.get("Content-Type").isEmpty() ? headers.get("Content-Type").get(0) : "";
    }

    /**
     * Get the parsed metadata info from the stream stored in a map. You can also
     * iterate over the metadata values.
     * @return Map with metadata infos
     * @throws IOException
     */
    public Map<String, String> getMetadata() throws IOException {
    	// Fetches only the first time and returns the cached map after that; call fetch to read
    	// newer metadata.
    	if(metadata==null)
            fetch();
    	return metadata;
    }

    /**
     * Fetch the metadata from the stream.
     * @throws IOException on read or connect error.
     */
    public void fetch() throws IOException {
            // Always reads again, replacing metadata even when it is already set.
            readFull();
    }

    /**
     * The part of the stream title before the first "-"
     * <br>e.g "StreamTitle='Artist - Title';"
     * @return the artist of the current song
     */
    public String getArtist(){
        // "Artist - Title" gives "Artist", and a title without "-" gives "". The cut is at the
        // first dash, so a hyphen inside the artist part shortens it. Errors are printed and yield
        // "".
        try {
        	lastMetadata = getMetadata();
        	
        	if(lastMetadata != null){
		        if(lastMetadata.containsKey("StreamTitle")){
		            String result;
		            String metaString = lastMetadata.get("StreamTitle");
		            int firstSerp = metaString.indexOf("-");
		            if (firstSerp != -1){
		                result = metaString.substring(0,firstSerp).trim();
		                return result;
		            }
		            return "";
		        }
        	}
        	

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
        }
        return "";
    }
    
    /**
     * The part of the stream title after the first "-"
     * <br>e.g "StreamTitle='Artist - Title';"
     * @return the title of the current song
     */
    public String getSongTitle(){
        // With no "-", indexOf returns -1, so the whole StreamTitle is returned trimmed; "Artist -
        // Title" gives "Title". Any Exception is printed and yields "".
        try {
        	lastMetadata = getMetadata();

        	if(lastMetadata != null){
		        if(lastMetadata.containsKey("StreamTitle")){
		            String result;
		            String metaString = lastMetadata.get("StreamTitle");
		            int firstSerp = metaString.indexOf("-");
		        	int lastSerp = metaString.length();
		            String mStr =  metaString.substring(firstSerp+1, lastSerp);
		            result = mStr.trim();
		            return result;
		        }
        	}
        	
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
        }
        return "";
    }

    /**
     * An enumeration of the different modes the stream can operate in
     */
    enum Mode {
        /**
         * Read all meta data
         */
        FULL,
        /**
         * Read only ICY headers
         */
        SHORT
    }



}
