/*
 * Keeps each playlist as an XML file in a cache folder on external storage and converts between
 * those files and song lists held as string maps keyed by FileUtility's name, URL, album, artist
 * and genre keys. xmlCreator writes a new file only when playlistDetector cannot already parse
 * one, xmlModifier appends songs, xmlSongDeleter removes songs by URI, and xmlReader turns the
 * Song elements back into maps. Each of these parses the whole file into a DOM, changes it in
 * memory and writes the whole file back through a Transformer. Every file is found by joining
 * playlistCache, a slash and the playlist name.
 */
package com.teltario.wifihdd.Utilities;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtility
{
    /**
     * Built once when the class loads, from the external storage root, and shared by every method
     * here as the folder for playlist files. Nothing in this class creates the folder, so writes
     * into it fail when it is missing.
     */
    public static String playlistCache = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ASUS_Wireless_Duo/playlist_cache";

    /**
     * Returns true only when the file parses as XML and its root element is named playlist in any
     * letter case, so the Playlist root that xmlCreator writes counts. A missing, unreadable or
     * malformed file makes it return false.
     */
    public static boolean playlistDetector(String playlistfullname)
    {
        boolean existXml = false;
        try
        {
            Log.i("XML", "playlistDetector");
            File fXmlFile = new File(playlistCache + "/" + playlistfullname);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = dBuilder.parse(fXmlFile);

            // optional, but recommended
            doc.getDocumentElement().normalize();

            // The match ignores case, so both "Playlist" and "PLAYLIST" are accepted as roots.
            if (doc.getDocumentElement().getNodeName().equalsIgnoreCase("playlist")) existXml = true;
        }
        catch (Exception e)
        {
            // A missing or unreadable file means no playlist exists
        }
        return existXml;
    }

    /**
     * Does nothing when playlistDetector finds a valid file of that name, so the given songs are
     * not merged into an existing playlist. A file that fails to parse is overwritten. The name is
     * used as given, while xmlReader, xmlSongDeleter and playlistDeleter first pass it through
     * BaseUtility.encodePath, so callers supply the name in the form it has on disk.
     */
    public static void xmlCreator(Activity context, String playlistfullname, ArrayList<HashMap<String, String>> songlist)
    {
        try
        {
            // Only create the playlist file if it does not exist yet
            if (!playlistDetector(playlistfullname))
            {
                Log.i("XML", "xmlCreator");
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                // root elements
                Document doc = docBuilder.newDocument();
                Element rootElement = doc.createElement("Playlist");
                doc.appendChild(rootElement);
                // The playlist name is stored as the Name attribute of the root as well as in the
                // file name.
                Attr attr = doc.createAttribute("Name");
                attr.setValue(playlistfullname);
                rootElement.setAttributeNode(attr);

                // Songs are written in list order, one Song element holding Name, URI, Album,
                // Artist and Genre children, which is the layout xmlReader and getTagValue expect.
                for (int i = 0; i < songlist.size(); i++)
                {
                    Element Song = doc.createElement("Song");
                    rootElement.appendChild(Song);

                    Element name = doc.createElement("Name");
                    name.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileName)));
                    Song.appendChild(name);

                    Element URI = doc.createElement("URI");
                    URI.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileURL)));
                    Song.appendChild(URI);

                    Element album = doc.createElement("Album");
                    // Missing tag values are written as blanks
                    if (songlist.get(i).get(FileUtility.kFileAlbum) == null){
                    	// The blank text keeps a text child inside the element once the file is
                    	// written and parsed again. An element with no children would make
                    	// getTagValue fail when it reads that tag.
                    	album.appendChild(doc.createTextNode("  "));
                    }else{
                    	album.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileAlbum)));
                    }
                    Song.appendChild(album);

                    Element artist = doc.createElement("Artist");
                    if (songlist.get(i).get(FileUtility.kFileArtist) == null){
                    	artist.appendChild(doc.createTextNode("  "));
                    }else{
                    	artist.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileArtist)));
                    }
                    Song.appendChild(artist);

                    Element genre = doc.createElement("Genre");
                    if (songlist.get(i).get(FileUtility.kFileGenre) == null){
                    	genre.appendChild(doc.createTextNode("  "));
                    }else{
                    	genre.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileGenre)));
                    }
                    Song.appendChild(genre);
                }

                // write the content into xml file
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                // The target is built from the same path that playlistDetector checked, so a later
                // detect call on this name returns true.
                StreamResult result = new StreamResult(new File(playlistCache + "/" + playlistfullname));

                transformer.transform(source, result);
                System.out.println("File saved!");
            }
        }
        catch (Exception e)
        {
            // Every failure, including a missing folder or a parse error, ends here and is only
            // logged, so the caller is not told that no file was written.
            Log.i("XML", "xmlCreator Error :" + e.toString());
        }
    }

    /**
     * Returns a new list with one map per Song element in document order, or null when anything
     * fails. Failures include a missing file, malformed XML or a Song lacking one of the five
     * tags, so callers must check for null.
     */
    public static ArrayList<HashMap<String, String>> xmlReader(String playlistfullname)
    {
        try
        {
            Log.i("XML", "xmlReader");
            // The name is encoded before use, so the file opened here is the one xmlSongDeleter
            // and playlistDeleter reach with the same input.
            playlistfullname = BaseUtility.encodePath(playlistfullname);
            File fXmlFile = new File(playlistCache + "/" + playlistfullname);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            org.w3c.dom.Document doc = dBuilder.parse(fXmlFile);
            // Normalizing merges adjacent text nodes, so the single first child that getTagValue
            // reads holds the whole value.
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("Song");
            ArrayList<HashMap<String, String>> songsListData = new ArrayList<HashMap<String, String>>();

            for (int temp = 0; temp < nList.getLength(); temp++)
            {
                Node nNode = nList.item(temp);
                // getElementsByTagName yields only element nodes. The check guards the cast below.
                if (nNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element eElement = (Element) nNode;
                    HashMap<String, String> hmSong = new HashMap<String, String>();
                    hmSong.put(FileUtility.kFileName, getTagValue("Name", eElement));
                    hmSong.put(FileUtility.kFileURL, getTagValue("URI", eElement));
                    hmSong.put(FileUtility.kFileAlbum, getTagValue("Album", eElement));
                    hmSong.put(FileUtility.kFileArtist, getTagValue("Artist", eElement));
                    hmSong.put(FileUtility.kFileGenre, getTagValue("Genre", eElement));
                    songsListData.add(hmSong);
                }
            }
            return songsListData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the text of the first child of the first descendant named sTag. If the tag is
     * absent, or the element has no child, the chained calls throw NullPointerException. Callers
     * rely on the blank text written for missing album, artist and genre values to avoid that.
     */
    private static String getTagValue(String sTag, Element eElement)
    {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

        Node nValue = nlList.item(0);

        return nValue.getNodeValue();
    }

    /**
     * Adds the given songs to an existing playlist file and writes it back to the same path. If
     * any song's URL is already present, it shows an alert naming the first such song and returns
     * without writing, so none of the batch is added. Only the four checked exceptions are caught,
     * so runtime errors such as those from getTagValue reach the caller.
     */
    public static void xmlModifier(Activity context, String playlistfullname, ArrayList<HashMap<String, String>> songlist)
    {
        try
        {
            Log.i("XML", "xmlModifier " + playlistfullname);
            // Unlike xmlReader, this builds the path from the name exactly as given.
            File fXmlFile = new File(playlistCache + "/" + playlistfullname);

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.parse(fXmlFile);
            // New songs are appended to the document's first child, which in a file written by
            // xmlCreator is the Playlist root.
            Node rootElement = doc.getFirstChild();

            NodeList nList = doc.getElementsByTagName("Song");
            ArrayList<String> songFileList = new ArrayList<String>();
            
            // Collects every stored URI so the incoming songs can be compared by URL rather than
            // by name.
            for (int temp = 0; temp < nList.getLength(); temp++)
            {
                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element eElement = (Element) nNode;
                    songFileList.add(getTagValue("URI", eElement));
                }
            }
            
            for (int i = 0; i < songlist.size(); i++)
                {
                    if (songFileList.contains(songlist.get(i).get(FileUtility.kFileURL)))
                    {
                        MainPageActivity.ShowOkAlertDialog(songlist.get(i).get(FileUtility.kFileName) + AppUtility.getString(context, R.string.is_already_in_the_playlist), context);
                        // Returning here leaves the file untouched, even for songs in the batch
                        // that were new.
                        return;
                    }
                }

            // Add songs to XML
            for (int i = 0; i < songlist.size(); i++)
            {
                // Only add songs which are not in XML
                if (!songFileList.contains(songlist.get(i).get(FileUtility.kFileURL)))
                {
                    Element Song = doc.createElement("Song");
                    rootElement.appendChild(Song);

                    Element name = doc.createElement("Name");
                    name.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileName)));
                    Song.appendChild(name);

                    Element URI = doc.createElement("URI");
                    URI.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileURL)));
                    Song.appendChild(URI);

                    Element album = doc.createElement("Album");
                    // Missing tag values are written as blanks
                    if (songlist.get(i).get(FileUtility.kFileAlbum) == null){
                    	album.appendChild(doc.createTextNode("  "));
                    }else{
                    	album.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileAlbum)));
                    }
                    Song.appendChild(album);

                    Element artist = doc.createElement("Artist");
                    if (songlist.get(i).get(FileUtility.kFileArtist) == null){
                    	artist.appendChild(doc.createTextNode("  "));
                    }else{
                    	artist.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileArtist)));
                    }
                    Song.appendChild(artist);

                    Element genre = doc.createElement("Genre");
                    if (songlist.get(i).get(FileUtility.kFileGenre) == null){
                    	genre.appendChild(doc.createTextNode("  "));
                    }else{
                    	genre.appendChild(doc.createTextNode(songlist.get(i).get(FileUtility.kFileGenre)));
                    }
                    Song.appendChild(genre);
                }
            }

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // saved to the file it was read from
            StreamResult result = new StreamResult(fXmlFile);
            transformer.transform(source, result);
            System.out.println("Done add song(s)");
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * For each selected song, removes the first Song element whose URI equals that song's URL,
     * ignoring case, then rewrites the file. Selected songs with no match are skipped without
     * error.
     */
    public static void xmlSongDeleter(String playlistfullname, ArrayList<HashMap<String, String>> selectedSongList)
    {
        try
        {
            String encodeStr = BaseUtility.encodePath(playlistfullname);
            Log.i("XML", "xmlSongDeleter " + encodeStr);
            File fXmlFile = new File(playlistCache + "/" + encodeStr);

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.parse(fXmlFile);
            // Removal works only on Song elements that are direct children of this node, which
            // holds for files written by xmlCreator and xmlModifier.
            Node rootElement = doc.getFirstChild();

            // A NodeList from getElementsByTagName is live, so it shrinks as Song elements are
            // removed. For example, with stored songs a, b, c and selection a, b, the first pass
            // removes a and the list becomes b, c, and the second pass removes b.
            NodeList nList = doc.getElementsByTagName("Song");

            for (int i = 0; i < selectedSongList.size(); i++)
            {
                String songURI = selectedSongList.get(i).get(FileUtility.kFileURL);
                for (int temp = 0; temp < nList.getLength(); temp++)
                {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;
                        // A selected map with no URL value throws NullPointerException here. That
                        // is a runtime error, so none of the catches below handle it.
                        if (songURI.equalsIgnoreCase(getTagValue("URI", eElement)))
                        {
                            rootElement.removeChild(nNode);
                            // Stopping after the first match removes one element per selected
                            // entry. Removing two stored copies of a URI needs two selected
                            // entries.
                            break;
                        }
                    }
                }
            }

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            // saved to the file it was read from, which xmlReader opens too
            StreamResult result = new StreamResult(fXmlFile);

            transformer.transform(source, result);
            System.out.println("Done delete song(s)");
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the file of each playlist map, using its name under the FileUtility file-name key
     * after BaseUtility.encodePath. Missing files are skipped.
     */
    public static void playlistDeleter(ArrayList<HashMap<String, String>> playlistList)
    {
        for (int i = 0; i < playlistList.size(); i++)
        {
            String encodeStr = BaseUtility.encodePath(playlistList.get(i).get(FileUtility.kFileName));

            File toDelete = new File(playlistCache + "/" + encodeStr);
            // The boolean returned by delete is ignored, so a failed deletion is silent.
            if (toDelete.exists()) toDelete.delete();
        }
    }
}
