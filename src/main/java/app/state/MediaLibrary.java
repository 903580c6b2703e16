/*
 * Fetches the media catalogue over a line-based socket protocol, turns it into per-category
 * TrackInfo lists, and hands those lists to other stores on request. It also manages the offline
 * music and video folders, saved preferences, backups and named playlists. Each fetch method turns
 * the keys of languageMap into a list of language codes and sends one request line. It then joins
 * the payloads of the matching reply lines until a SAVE_DATA line and parses the resulting JSON,
 * with applyLanguage setting the shared languageCode before each record is read. The lists only
 * grow, so clearAll must run before a repeat fetch, and loadSection then pushes them to
 * CatalogStore, OrderStore or StoreContents. init must run first because almost every method uses
 * the stored Context, and configureUrls or configureAlternateUrls must already have filled the
 * SharedAppState URL fields the parsers read.
 */
package app.state;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import app.backup.BackupData;
import app.media.Album;
import app.media.ContactInfo;
import app.media.PlaylistBuilder;
import app.media.PlaylistStorage;
import app.media.ServerConnection;
import app.media.SharedAppState;
import app.media.Track;
import app.media.TrackInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibrary {

	/**
	 * Created eagerly when the class loads; with the private constructor below, this is the only
	 * instance, and callers reach it through getInstance.
	 */
	private static MediaLibrary instance = new MediaLibrary();
	/**
	 * Null until init runs; every preference, directory, backup and dialog method dereferences it,
	 * so calling them earlier throws.
	 */
	private Context context;
    /**
     * Set by init; the preference helpers below open their own handle with the same name instead
     * of reading this field.
     */
    private SharedPreferences prefs;
	/**
	 * Last reply line read from the socket. Every request loop in this class writes here, so after
	 * a loop finishes it holds the terminating SAVE_DATA line.
	 */
	private String line = "";
	/**
	 * Receives the section lists from loadSection and supplies the search results and track list
	 * that fetchTracksForItem and mergeLibraryItems work on.
	 */
	private CatalogStore downloadStore = CatalogStore.getInstance();
	/**
	 * Receives the radio category list built in loadSection's default case.
	 */
	private StoreContents settingsStore = StoreContents.getInstance();
	/**
	 * Maps a language index to a display name; its key set decides which language codes every
	 * request lists. It is empty until loadLanguageMap fills it from disk or with defaults.
	 */
	private HashMap<Integer,String> languageMap = new HashMap<Integer,String>();
    /**
     * Language code as the server writes it, one more than the index given to applyLanguage.
     * Parsers read it right after an applyLanguage call, so it always reflects the last language
     * applied anywhere in this class.
     */
    private String languageCode = "3";
    /**
     * Receives the language name from applyLanguage; its getLanguage and getDefaultLanguage values
     * become the language folder inside the art and video URLs built below.
     */
    private LanguageSettings localeManager = LanguageSettings.getInstance();
    /**
     * Holds the favourite tracks (pending orders) that saveState and restoreSavedState move in and
     * out of the backup, and the artist list (active orders) from loadSection.
     */
    private OrderStore favorites = OrderStore.getInstance();
    /**
     * Main music albums from the MAINMUSIC startup section or fetchMainMusic. loadSection index 0
     * and the default case read it, and the default case treats an empty list as a connection
     * failure.
     */
    private ArrayList<TrackInfo> recentTracks = new ArrayList<TrackInfo>();
    /**
     * Kids music albums from the KIDSMUSIC startup section, fetchKidsMusicAlbums or
     * fetchKidsAlbumsByLanguage; read by loadSection index 1.
     */
    private ArrayList<TrackInfo> kidsMusic = new ArrayList<TrackInfo>();
    /**
     * Podcast music albums from the PODCASTMUSIC startup section; read by loadSection index 10.
     */
    private ArrayList<TrackInfo> podcastMusic = new ArrayList<TrackInfo>();
    /**
     * Only cleared by clearAll and passed to setDownloadedSongs in loadSection's default case.
     */
    private ArrayList<TrackInfo> downloadQueue = new ArrayList<TrackInfo>();
    /**
     * Artist entries from the ARTISTS startup section or fetchArtists; loadSection index 2 hands
     * them to the order store.
     */
    private ArrayList<TrackInfo> artistList = new ArrayList<TrackInfo>();
    /**
     * New-release albums only, read by loadSection index 4.
     */
    private ArrayList<TrackInfo> newReleaseTracks = new ArrayList<TrackInfo>();
    /**
     * The same new-release albums, each language record preceded by its own Daily Devotion entry;
     * only loadSection's default case reads it.
     */
    private ArrayList<TrackInfo> newReleases = new ArrayList<TrackInfo>();
    /**
     * Resource music albums from the RESOURCEMUSIC startup section or fetchResourceMusic; read by
     * loadSection index 3.
     */
    private ArrayList<TrackInfo> resourceMusic = new ArrayList<TrackInfo>();
    /**
     * Main videos from the MAINVIDEOS startup section or fetchMainVideos; read by loadSection
     * index 5.
     */
    private ArrayList<TrackInfo> mainVideos = new ArrayList<TrackInfo>();
    /**
     * Kids videos from the KIDSVIDEOS startup section or fetchKidsVideos; read by loadSection
     * index 6.
     */
    private ArrayList<TrackInfo> kidsVideos = new ArrayList<TrackInfo>();
    /**
     * Podcast videos from the PODCASTVIDEOS startup section or fetchPodcastVideos; read by
     * loadSection index 9.
     */
    private ArrayList<TrackInfo> podcastVideos = new ArrayList<TrackInfo>();
    /**
     * Testimony videos from the TESTIMONIES startup section or fetchTestimonyVideos; read by
     * loadSection index 7.
     */
    private ArrayList<TrackInfo> testimonyVideos = new ArrayList<TrackInfo>();
    /**
     * Resource videos from the RESOURCEVIDEOS startup section or fetchResourceVideos; read by
     * loadSection index 8.
     */
    private ArrayList<TrackInfo> resourceVideos = new ArrayList<TrackInfo>();
    /**
     * Playlist entries from the PLAYLISTS startup section, handed to setQueueSongs by
     * loadSection's default case.
     */
    private ArrayList<TrackInfo> playlists = new ArrayList<TrackInfo>();
    /**
     * Reads and writes both the backup object and named playlists, always using the context stored
     * by init.
     */
    private PlaylistStorage missionInfo = new PlaylistStorage();
    private PlayerSettings subscription = PlayerSettings.getInstance();
    /**
     * Checked by fetchTracksForItem for extra entries to match and by prepareDownload for a
     * download already in progress.
     */
    private TradeSession downloadManager = TradeSession.getInstance();
    /**
     * Used only to reopen the connection once when a track request in fetchTracksForItem fails.
     */
    private ServerConnection networkStatus = ServerConnection.getInstance();
    /**
     * Offline index that refreshOfflineLists refills from the disk scans.
     */
    private SearchIndex offlineLibrary =  SearchIndex.getInstance();
    /**
     * Supplies the subscription end-date text to getRemainingDays and the signed-in check to
     * prepareDownload.
     */
    private AccountInfo account = AccountInfo.getInstance();

    private MediaLibrary() {}

    /**
     *
     * @param languageIndex(int) 0 English, 1 Hindi, 2 Telugu, 3 Tamil, 4 Malayalam, 5 Kannada
     */
    private void applyLanguage(int languageIndex)
    {
        // For the six known indexes the code is always the index plus one. Any other value,
        // including -1 from a server language of 0, hits the empty default and leaves both
        // languageCode and the locale name unchanged. For example, a server language "4" becomes
        // index 3, code "4" and Tamil.
        switch (languageIndex)
        {
            case 0: languageCode = "1"; localeManager.setLanguage("English"); break;
            case 1: languageCode = "2"; localeManager.setLanguage("Hindi"); break;
            case 2: languageCode = "3";localeManager.setLanguage("Telugu");  break;
            case 3: languageCode = "4"; localeManager.setLanguage("Tamil"); break;
            case 4: languageCode = "5"; localeManager.setLanguage("Malayalam"); break;
            case 5: languageCode = "6";  localeManager.setLanguage("Kannada"); break;
            default:
        }
    }

    /**
     * Deletes, recursively, the first visible entry in the videos folder whose name contains
     * videoName. The offline lists are rebuilt only when that entry exists, so a name that matches
     * nothing changes nothing.
     */
    private void removeVideoByName(String videoName)
    {
        String videoDirPath = getVideosDirectory();
        String videoFile = findFileContaining(videoDirPath,videoName);
        File vFile = new File (videoFile);
        if(vFile.exists())
        {
            deleteRecursively(vFile);
            refreshOfflineLists();
        }

    }
    public static MediaLibrary getInstance() {
		return instance;
	}
	
	//kids albums
	public void fetchKidsMusicAlbums(String email,String password)
	{
		// Requests the kids music albums (request type 1) for the given account and appends every
		// parsed album to kidsMusic; fetchKidsAlbumsByLanguage sends the same request and parses
		// it the same way.
		String lamguages = "";
		String result = "";
        // Builds the language list from each key of languageMap in the map's iteration order. With
        // the six default keys the text is every code from 1 to 6, each followed by the field
        // separator. Because applyLanguage runs per key, languageCode ends at the last key's code.
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
		try {
			 // The request joins command, request type, email, password and the language list with
			 // the field separator; the flush pushes the line out immediately instead of leaving
			 // it in the writer's buffer.
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>1<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             // Reads until a line starting with SAVE_DATA. Each line starting with ADD_ALBUMS
             // carries one chunk of the JSON reply as its second field, and the chunks are joined
             // in arrival order, so a reply split across two such lines becomes one JSON text. Any
             // other line is ignored, and anything after a second separator on a line is dropped.
             // If the stream ends first, readLine gives null and the resulting exception lands in
             // the catch below.
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             // The joined text must hold a RESULT array whose records each have a language number
             // and a contents string; org.json throws when the key is missing, which also ends in
             // the catch, leaving kidsMusic as it was.
             JSONObject albumJObject = new JSONObject(result);
             ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
             JSONArray tunesArray = albumJObject.getJSONArray("RESULT");
             if(tunesArray != null)
             {
            	 for (int i = 0; i < tunesArray.length(); i++)
            	 {
            		JSONObject albumObj = tunesArray.getJSONObject(i);
                 	String content = albumObj.getString("contents");
                 	String language = albumObj.getString("language");
                 	// Server language numbers start at 1, so subtracting one gives the
                 	// applyLanguage index, which sets the language folder used by the art URL
                 	// below.
                 	applyLanguage((Integer.valueOf(language)-1));
                 	// Records whose contents are three characters or shorter are skipped entirely
                 	// and add nothing.
                 	if(content.length() > 3 )
                 	{
                 		String songsSeperator = "0x03A9";
                         if(-1 == content.lastIndexOf(songsSeperator))
                         {
                        	 songsSeperator = "\u03a9"; 	 
                         }
                         // Reused for every record and emptied first, so the addAll at the end
                         // adds only this record's albums.
                         if(searchSongList.size() > 0)
                 		 {
                 			searchSongList.clear();
                 		 }
                 		String[] songsArray = content.split(songsSeperator);
                 		for (String song : songsArray)
                 		{
                 			// Fields inside an album are separated by the literal text 0x01A9: the
                 			// name, four values copied to image URL, price label, download URL and
                 			// plan name, then a language number. An album with fewer than six
                 			// fields throws, ending the whole parse with only the records already
                 			// added kept.
                 			String[] songDetails = song.split("0x01A9");
                 			TrackInfo mainTrack = new TrackInfo();
            				String albumName = songDetails[0];
            				mainTrack.setName(albumName);
            				// The art URL is the kids music base, the current language folder, the
            				// album name and folder.jpg, with only spaces encoded; an album named
            				// Kids Songs gives a link ending in Kids%20Songs/folder.jpg.
            				String albumUrl = (SharedAppState.authToken + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
            				mainTrack.setArtist(albumUrl);
            				// The price field stores the request line that fetchTracksForItem
            				// later sends unchanged to load this album's tracks: the number 151,
            				// the current language code and the album name, joined by the field
            				// separator.
            				mainTrack.setPrice("151"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setImageUrl(songDetails[1]);
            				mainTrack.setPriceLabel(songDetails[2]);
            				mainTrack.setDownloadUrl(songDetails[3]);
            				mainTrack.setPlanName(songDetails[4]);
            				// The album's own sixth field overrides the record language, and
            				// languageCode keeps that value for the next album until applyLanguage
            				// runs again.
            				applyLanguage((Integer.valueOf(songDetails[5])-1));
            				mainTrack.setLanguage(languageCode);
            				searchSongList.add(mainTrack);
                 			
                 		}
                 		 kidsMusic.addAll(searchSongList);
                 		 
                 	}
                
                 }
             }
             
             
		} catch (Exception e) {
			
		}
	}
	public void fetchPodcastVideos(String email,String password)
	{
		// Requests podcast videos (request type 3) and appends one TrackInfo per video to
		// podcastVideos; fetchResourceVideos and fetchTestimonyVideos differ only in the request
		// type, URL base, target list and code.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
        // Reused for every record and cleared before the content check, so a record with empty
        // contents contributes nothing to podcastVideos.
        ArrayList<TrackInfo> songsList = new ArrayList<TrackInfo>();
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>3<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             JSONArray videoArray = albumJObject.getJSONArray("RESULT");
             if(videoArray != null)
             {
            	// Declared outside the record loop, so once one record lacks the 0x03A9 text and
            	// switches to the single character, every later record is split on that character
            	// too.
            	String currentRecordSeperator = "0x03A9";
            	for (int i = 0; i < videoArray.length(); i++)
            	{
            		JSONObject albumObj = videoArray.getJSONObject(i);
            		// The record's language is read but never applied; a video's language comes
            		// from its own sixth field instead.
            		albumObj.getString("language");
            		String content = albumObj.getString("contents");
            		if(songsList.size() > 0)
          		 	{
          			 songsList.clear();
          		 	}	
            		// Unlike the music parsers, any non-empty contents are parsed here.
            		if(content.length() > 0 )
            		{
            			if(-1 == content.lastIndexOf(currentRecordSeperator))
            			{
            				currentRecordSeperator = "\u03a9"; 	 
            			}
            			
            			String[] songs =  content.split(currentRecordSeperator);
            			for(String song : songs)
            			{
            				TrackInfo podcast = new TrackInfo();
            				String[] songDetails = song.split("0x01A9"); 
            				// The branch copies name, start date, image URL, download URL and
            				// type, then applies the sixth field as language, so it reads up to
            				// index 5; a video with four or five fields throws and stops the
            				// parse.
            				if(songDetails.length > 3)
            				{
            					podcast.setName(songDetails[0]);
            					podcast.setStartDate(songDetails[1]);
            					podcast.setImageUrl(songDetails[2]);
            					podcast.setDownloadUrl(songDetails[3]);
            					podcast.setType(songDetails[4]);
            					applyLanguage((Integer.valueOf(songDetails[5])-1));
            					podcast.setLanguage(languageCode);
            					
            				}
            				// The name drives both links: the jpg and the mp4 share a folder and
            				// file name under the podcast video base and the default-language
            				// folder. Only the image link encodes spaces and # signs;
            				// prepareDownload encodes the mp4 link later. A video named Talk #2
            				// gets an image link ending Talk%20%232/Talk%20%232.jpg.
            				String videoName = songDetails[0];
            				String imageUrl = (SharedAppState.podcastsVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				podcast.setArtist(imageUrl);
            				String videoUrl = SharedAppState.podcastsVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				podcast.setEndDate(videoUrl);
            				// Set again after the branch so a video that skipped it still carries
            				// the language code currently in force.
            				podcast.setLanguage(languageCode);
            				// The code tags which section the item came from.
            				podcast.setCode("PODCASTVIDEOS");
            				songsList.add(podcast);
            				
            				
            			}
            		}
            		podcastVideos.addAll(songsList);
            		
            	}
             }
             
		} catch (Exception e) {
			
		}	
		
	}
	public String getAboutText()
	{
		return "Listen your favourite music offline.\nUnlimited Downloads\nNo need to pay extra data charges.\nListen to HD audio.";
	}
	public  ArrayList<TrackInfo> listOfflineMusic()
	{
		// Builds one TrackInfo per entry of the offline music folder, in listFiles order. Visible,
		// readable entries get their name, a folder.jpg path inside them as art, the purchased
		// flag and their full path in the expiry field. Hidden or unreadable entries still produce
		// a blank TrackInfo, so the result has one item per entry. A missing folder makes
		// listFiles return null, giving an empty list.
		String musicPath =getOfflineMusicDirectory();
        List<String> albumArts = new ArrayList<String>();
        List<String> dirs = new ArrayList<String>();
        ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
        File f = new File(musicPath);
        File[] files = f.listFiles();
        if (files != null)
        {
	        for (int i = 0; i < files.length; i++)
	        {
	            File file = files[i];
	            TrackInfo info = new TrackInfo();
	            if(!file.isHidden() && file.canRead())
	            {
	            	albumArts.add(file.getPath());
	                
	            	if (file.isDirectory())
		            {
		            	dirs.add(file.getName() + "/");
		            }
		            else
		            {
		            	dirs.add(file.getName());
		            }
	                info.setName(file.getName());
	                String folderImagePath = file.getPath()+"/"+"folder.jpg";
	                info.setArtist(folderImagePath);
	                info.setPurchased(true);
	                info.setExpiry(file.getPath());
	            }
	            searchSongList.add(info);
	        }
        }
        return searchSongList;
	}
	public ArrayList<TrackInfo> listOfflineVideos()
	{
		// Same scan as listOfflineMusic over the videos folder; each readable item's end date
		// points at the video file inside its folder, and hidden or unreadable entries again give
		// blank items.
		String musicPath =getVideosDirectory();
        List<String> albumArts = new ArrayList<String>();
        List<String> dirs = new ArrayList<String>();
        File f = new File(musicPath);
        File[] files = f.listFiles();
        ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
        if(searchSongList.size() > 0)
        {
        	searchSongList.clear();
        }
        if (files != null)
        {
	        for (int i = 0; i < files.length; i++)
	        {
	            File file = files[i];
	            TrackInfo song = new TrackInfo();
	            if(!file.isHidden() && file.canRead())
	            {
	            	albumArts.add(file.getPath());
	                
	            	if (file.isDirectory())
		            {
		            	dirs.add(file.getName() + "/");
		            }
		            else
		            {
		            	dirs.add(file.getName());
		            }
	                song.setName(file.getName());
	                String folderImagePath = file.getPath()+"/"+"folder.jpg";
	                song.setArtist(folderImagePath);
	                String name = file.getName();
	                // Folders whose names start with subscriptions hold a video named without that
	                // text: a folder named subscriptionsHymns gives the path
	                // subscriptionsHymns/Hymns.mp4. replace removes every occurrence of the text,
	                // not only the leading one.
	                if(name.startsWith("subscriptions"))
	            	{
	            		name = name.replace("subscriptions", "");
	            		
	            	}
	                song.setEndDate(file.getPath()+"/"+name+".mp4");
	                song.setPurchased(true);
	                
	                
	            }
	            searchSongList.add(song);
	        }
        }
         return searchSongList;
	}
	public void fetchResourceMusic(String email,String password)
	{

		// Requests resource music albums (request type 2) and appends them to resourceMusic;
		// parsing matches fetchKidsMusicAlbums except for the art base and the number 601 stored
		// at the start of each price request line.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>2<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
             JSONArray tunesArray = albumJObject.getJSONArray("RESULT");
             if(tunesArray != null)
             {
            	 for (int i = 0; i < tunesArray.length(); i++)
            	 {
            		JSONObject albumObj = tunesArray.getJSONObject(i);
                 	String content = albumObj.getString("contents");
                 	String language = albumObj.getString("language");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(content.length() > 3 )
                 	{
                 		String songsSeperator = "0x03A9";
                         if(-1 == content.lastIndexOf(songsSeperator))
                         {
                        	 songsSeperator = "\u03a9"; 	 
                         }
                         if(searchSongList.size() > 0)
                 		 {
                 			searchSongList.clear();
                 		 }
                 		String[] songsArray = content.split(songsSeperator);
                 		for (String song : songsArray)
                 		{
                 			String[] songDetails = song.split("0x01A9");
                 			TrackInfo mainTrack = new TrackInfo();
            				String albumName = songDetails[0];
            				mainTrack.setName(albumName);
            				// Uses the resources album art base instead of the kids base; only
            				// spaces are encoded.
            				String albumUrl = (SharedAppState.resourcesAlbumArtUrl + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
            				mainTrack.setArtist(albumUrl);
            				mainTrack.setPrice("601"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setImageUrl(songDetails[1]);
            				mainTrack.setPriceLabel(songDetails[2]);
            				mainTrack.setDownloadUrl(songDetails[3]);
            				mainTrack.setPlanName(songDetails[4]);
            				applyLanguage((Integer.valueOf(songDetails[5])-1));
            				mainTrack.setLanguage(languageCode);
            				searchSongList.add(mainTrack);
                 			
                 		}
                 		 resourceMusic.addAll(searchSongList);
                 		 
                 	}
                
                 }
             }
             
             
		} catch (Exception e) {
			
		}	
		
	}
	public void fetchResourceVideos(String email,String password)
	{
		// Requests resource videos (request type 8); items go to resourceVideos, tagged
		// RESOURCESVIDEOS, with links under the resources video base, parsed as in
		// fetchPodcastVideos.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
        ArrayList<TrackInfo> songsList = new ArrayList<TrackInfo>();
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>8<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             JSONArray videoArray = albumJObject.getJSONArray("RESULT");
             if(videoArray != null)
             {
            	String currentRecordSeperator = "0x03A9";
            	for (int i = 0; i < videoArray.length(); i++)
            	{
            		JSONObject albumObj = videoArray.getJSONObject(i);
            		albumObj.getString("language");
            		String content = albumObj.getString("contents");
            		if(songsList.size() > 0)
          		 	{
          			 songsList.clear();
          		 	}	
            		if(content.length() > 0 )
            		{
            			if(-1 == content.lastIndexOf(currentRecordSeperator))
            			{
            				currentRecordSeperator = "\u03a9"; 	 
            			}
            			
            			String[] songs =  content.split(currentRecordSeperator);
            			for(String song : songs)
            			{
            				TrackInfo podcast = new TrackInfo();
            				String[] songDetails = song.split("0x01A9"); 
            				if(songDetails.length > 3)
            				{
            					podcast.setName(songDetails[0]);
            					podcast.setStartDate(songDetails[1]);
            					podcast.setImageUrl(songDetails[2]);
            					podcast.setDownloadUrl(songDetails[3]);
            					podcast.setType(songDetails[4]);
            					applyLanguage((Integer.valueOf(songDetails[5])-1));
            					podcast.setLanguage(languageCode);
            					
            				}
            				String videoName = songDetails[0];
            				String imageUrl = (SharedAppState.resourcesVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				podcast.setArtist(imageUrl);
            				String videoUrl = SharedAppState.resourcesVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				podcast.setEndDate(videoUrl);
            				podcast.setLanguage(languageCode);
            				podcast.setCode("RESOURCESVIDEOS");
            				songsList.add(podcast);
            				
            				
            			}
            		}
            		resourceVideos.addAll(songsList);
            		
            	}
             }
             
		} catch (Exception e) {
			
		}
	}
	
	public String getStoredPassword()
	{
		// Returns the literal default PASSWORD when saveCredentials has never stored one; mode 0
		// is MODE_PRIVATE.
		return context.getSharedPreferences(SharedAppState.preferencesName, 0).getString("PASSWORD", "PASSWORD");
	}
	public String getStoredUserName()
	{
		// Returns the literal default USER_NAME when nothing is saved, which never equals the
		// default master name, so isMasterUser's first check fails for an empty store.
		return context.getSharedPreferences(SharedAppState.preferencesName, 0).getString("USER_NAME", "USER_NAME");
	}
	public SimpleDateFormat createDateFormat()
	{
		// Day, then unpadded month, then four-digit year, separated by dashes; getRemainingDays
		// parses the subscription end text with this pattern, and a fresh instance is made per
		// call.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy");
		return sdf;
	}
	public String getRemainingDays() {
		
		// The end-date text comes from account.getDisplayName and must match the dd-M-yyyy
		// pattern; text that does not parse is logged and gives an empty string.
		DateFormat df = createDateFormat();
		String dateValue = account.getDisplayName();
		try {
			Date endDate = df.parse(dateValue);
			Calendar today    =  Calendar.getInstance();
			final Calendar xmas     =  Calendar.getInstance();
			xmas.setTime(endDate);
		    Calendar c2 = (Calendar) today.clone();
		    Calendar c1 = (Calendar) xmas.clone();
		    // Worked out before any swap: it is true only when the end date's year is earlier than
		    // the current year, in which case the final count is negated. An end date earlier in
		    // the current year goes through the same-year branch, which already returns a negative
		    // difference.
		    boolean expired = c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR);
		    if (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR))
		    {
		        // Within one year the answer is the day-of-year difference, ignoring time of day:
		        // an end on day 200 with today on day 150 returns 50.
		        return String.valueOf(c1.get(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR));
		    }
		    // Makes c2 the later of the two so the loop below always steps downward.
		    if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) //swap them
		    {
		        Calendar temp = c1;
		        c1 = c2;
		        c2 = temp;
		    }
		    int daysBetween = 0;
		    int y2day = c2.get(Calendar.DAY_OF_YEAR);
		    // Steps c2 back a year at a time, adding the length of each year it lands on, until
		    // the years meet. Forward case: today is day 360 of a 365-day year and the end is day
		    // 10 of the next year, so after the swap one step adds 365 and days = 365 - 360 + 10 =
		    // 15. Expired case: the end is day 365 of a 366-day year and today is day 2 of the
		    // next year, so one step adds 366, days = 366 - 365 + 2 = 3 and the result is -3.
		    while (c2.get(Calendar.YEAR) > c1.get(Calendar.YEAR))
		    {
		        c2.add(Calendar.YEAR, -1);
		        daysBetween += c2.getActualMaximum(Calendar.DAY_OF_YEAR);
		    }
		    int days = daysBetween - c1.get(Calendar.DAY_OF_YEAR) + y2day;
		    return String.valueOf(expired ? -days : days);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
	public void fetchTestimonyVideos(String email,String password)
	{
		// Requests testimony videos (request type 7); parsed as in fetchPodcastVideos, tagged
		// TESTIMONIESVIDEOS with links under the testimony video base, and appended to
		// testimonyVideos.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
        ArrayList<TrackInfo> songsList = new ArrayList<TrackInfo>();
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>7<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             JSONArray videoArray = albumJObject.getJSONArray("RESULT");
             if(videoArray != null)
             {
            	String currentRecordSeperator = "0x03A9";
            	for (int i = 0; i < videoArray.length(); i++)
            	{
            		JSONObject albumObj = videoArray.getJSONObject(i);
            		albumObj.getString("language");
            		String content = albumObj.getString("contents");
            		if(songsList.size() > 0)
          		 	{
          			 songsList.clear();
          		 	}	
            		if(content.length() > 0 )
            		{
            			if(-1 == content.lastIndexOf(currentRecordSeperator))
            			{
            				currentRecordSeperator = "\u03a9"; 	 
            			}
            			
            			String[] songs =  content.split(currentRecordSeperator);
            			for(String song : songs)
            			{
            				TrackInfo podcast = new TrackInfo();
            				String[] songDetails = song.split("0x01A9"); 
            				if(songDetails.length > 3)
            				{
            					podcast.setName(songDetails[0]);
            					podcast.setStartDate(songDetails[1]);
            					podcast.setImageUrl(songDetails[2]);
            					podcast.setDownloadUrl(songDetails[3]);
            					podcast.setType(songDetails[4]);
            					applyLanguage((Integer.valueOf(songDetails[5])-1));
            					podcast.setLanguage(languageCode);
            					
            				}
            				String videoName = songDetails[0];
            				String imageUrl = (SharedAppState.testimonyVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				podcast.setArtist(imageUrl);
            				String videoUrl = SharedAppState.testimonyVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				podcast.setEndDate(videoUrl);
            				podcast.setLanguage(languageCode);
            				podcast.setCode("TESTIMONIESVIDEOS");
            				songsList.add(podcast);
            				
            				
            			}
            		}
            		testimonyVideos.addAll(songsList);
            		
            	}
             }
             
		} catch (Exception e) {
			
		}
		
		
	}

	public String getVideosDirectory()
	{
	    // Path of the videos subfolder inside an app-private directory. getDir creates the parent
	    // directory if needed, but the subfolder itself is not created here, so a scan before
	    // anything writes there sees no files.
	    File directory = context.getDir("cTunes", Context.MODE_PRIVATE);
	    File mypath=new File(directory,"videos");
	    return mypath.getPath(); 
	}
	public boolean isMasterUser()
	{
		// Returns true when the saved master name equals the saved user name, or when the stored
		// master value is the default MASTER_USER, as happens if saveMasterUser was never called;
		// otherwise false.
		boolean isMaster =false;
		String loggedInUser = getStoredUserName();
		String masterUserName = getMasterUser();
		if(masterUserName.equals(loggedInUser))
		{
			return true;
		}
		if(masterUserName.equals("MASTER_USER"))
		{
			return true;
		}
		return isMaster;
		
		
	}
	public boolean isValidEmail(CharSequence target) {
		  // Empty or null input returns false without running the pattern; otherwise the whole
		  // sequence must match Android's EMAIL_ADDRESS pattern.
		  return (TextUtils.isEmpty(target)) ?false:Patterns.EMAIL_ADDRESS.matcher(target).matches();
		} 
	public boolean isBetween(final Date x, final Date lower, final Date upper)
	{
		final Date xmas     =  lower;
		final Date newYear	=  upper;
	  // Both bounds are exclusive: an x equal to lower or to upper returns false.
	  return x.after(xmas) && x.before(newYear);
	}
	public void mergeLibraryItems(ArrayList<Track> tracks)
	{
		// Starts from a copy of the given tracks, then appends each stored track whose name is not
		// already a substring of some name in the list. The list grows as items are added, so
		// repeated names within the store's own list are dropped too. The merged list then
		// replaces the store's track results.
		ArrayList<Track> searchSongList = new ArrayList<Track>();
		searchSongList.addAll(tracks);
		for (Track listitem : downloadStore.getTrackList())
		{
			boolean available = false;
			String trackName = listitem.getName();
			// Slashes become dashes before matching, so a stored name A/B counts as present when
			// an existing name such as 01 A-B.mp3 contains A-B.
			if(trackName.contains("/"))
			{
				trackName = trackName.replace('/', '-');
			}
			for (Track track : searchSongList) 
			{
				if(track.getName().contains(trackName))
				{
					available = true;
					break;
				}
				else
				{
					
					available = false;
				}
			}
			if(!available)
			{
				searchSongList.add(listitem);
			}
		}
		downloadStore.setTrackResults(searchSongList);
	}
	public void configureUrls()
	{
		// Sets every shared catalogue URL from the primary prefix and HTTP port; this or
		// configureAlternateUrls must run before fetching, because the parsers read these fields
		// when building links. Several fields get a base whatever their names: authToken holds the
		// kids music base used for kids album art, and serverStatus the main music base used for
		// main albums and artist images.
		String baseUrl = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort;
		SharedAppState.baseUrl = baseUrl;
    	SharedAppState.deviceModel = baseUrl+"/main/music/";
    	SharedAppState.serverMessage = baseUrl+"/main/videos/";
    	SharedAppState.serverStatus = baseUrl+"/main/music/";
    	SharedAppState.serverError = baseUrl+"/kids/music/";
    	SharedAppState.serverResponse = baseUrl+"/kids/videos/";
    	SharedAppState.authToken = baseUrl+"/kids/music/";
    	SharedAppState.testimonyAudioUrl = baseUrl+"/testies/music/";
    	SharedAppState.testimonyVideoUrl = baseUrl+"/testies/videos/";
    	SharedAppState.testimonyAlbumArtUrl = baseUrl+"/testies/music/";
    	SharedAppState.selectedRegion = baseUrl+"/main/music/";
    	SharedAppState.selectedLanguage = baseUrl+"/main/music/";
    	SharedAppState.playlistsUrl = baseUrl+"/playlist/";
    	SharedAppState.resourcesAudioUrl = baseUrl+"/Resources/music/";
    	SharedAppState.resourcesVideoUrl = baseUrl+"/Resources/videos/";
    	SharedAppState.resourcesAlbumArtUrl = baseUrl+"/Resources/music/";
    	SharedAppState.podcastsAudioUrl = baseUrl+"/Podcasts/music/";
    	SharedAppState.podcastsVideoUrl = baseUrl+"/Podcasts/videos/";
    	SharedAppState.podcastsAlbumArtUrl = baseUrl+"/Podcasts/music/";
    	SharedAppState.radiosUrl = baseUrl+"/Radios/";
    	// Six live-stream URLs built from the prefix and fixed ports; loadSection's default case
    	// indexes this array by radio position, so it needs at least as many entries as
    	// tuneSeriesNames.
    	SharedAppState.radioStreamUrls = new String[]{SharedAppState.primaryUrlPrefix+"8000/live",SharedAppState.primaryUrlPrefix+"4000/live",SharedAppState.primaryUrlPrefix+"5000/live",SharedAppState.primaryUrlPrefix+"9000/live",SharedAppState.primaryUrlPrefix+"7000/live",SharedAppState.primaryUrlPrefix+"8100/live"};
    	
	}
	public void configureAlternateUrls()
	{
		// Same fields as configureUrls but built on the fallback prefix; whichever of the two
		// methods runs last decides every URL.
		String baseUrl = SharedAppState.fallbackUrlPrefix+SharedAppState.httpPort;
		SharedAppState.baseUrl = baseUrl;
    	SharedAppState.deviceModel = baseUrl+"/main/music/";
    	SharedAppState.serverMessage = baseUrl+"/main/videos/";
    	SharedAppState.serverStatus = baseUrl+"/main/music/";
    	SharedAppState.serverError = baseUrl+"/kids/music/";
    	SharedAppState.serverResponse = baseUrl+"/kids/videos/";
    	SharedAppState.authToken = baseUrl+"/kids/music/";
    	SharedAppState.testimonyAudioUrl = baseUrl+"/testies/music/";
    	SharedAppState.testimonyVideoUrl = baseUrl+"/testies/videos/";
    	SharedAppState.testimonyAlbumArtUrl = baseUrl+"/testies/music/";
    	SharedAppState.selectedRegion = baseUrl+"/main/music/";
    	SharedAppState.selectedLanguage = baseUrl+"/main/music/";
    	SharedAppState.playlistsUrl = baseUrl+"/playlist/";
    	SharedAppState.resourcesAudioUrl = baseUrl+"/Resources/music/";
    	SharedAppState.resourcesVideoUrl = baseUrl+"/Resources/videos/";
    	SharedAppState.resourcesAlbumArtUrl = baseUrl+"/Resources/music/";
    	SharedAppState.podcastsAudioUrl = baseUrl+"/Podcasts/music/";
    	SharedAppState.podcastsVideoUrl = baseUrl+"/Podcasts/videos/";
    	SharedAppState.podcastsAlbumArtUrl = baseUrl+"/Podcasts/music/";
    	SharedAppState.radiosUrl = baseUrl+"/Radios/";
    	// The same six stream ports, appended to the fallback prefix instead.
    	SharedAppState.radioStreamUrls = new String[]{SharedAppState.fallbackUrlPrefix+"8000/live",SharedAppState.fallbackUrlPrefix+"4000/live",SharedAppState.fallbackUrlPrefix+"5000/live",SharedAppState.fallbackUrlPrefix+"9000/live",SharedAppState.fallbackUrlPrefix+"7000/live",SharedAppState.fallbackUrlPrefix+"8100/live"};
		
	}
	public void restoreSavedState()
	{
		// Reads the backup written by saveState; nothing changes when no backup object comes back.
		// Favourite tracks are replaced outright, and the album orders are cleared before the
		// saved ones are added, so restoring twice does not duplicate them.
		Object obj = missionInfo.readSavedArtists(context);
		if(obj != null)
		{
			BackupData data = (BackupData) obj;
			favorites.replacePendingOrders(data.getTracks());
			PositionBook.getInstance().clearOrders();
			PositionBook.getInstance().addOrders(data.getAlbums());
		}
	}
	public void loadLanguageMap()
	{
		try {
			 // Reads a serialized index-to-name map from the private data directory; a missing or
			 // unreadable file is logged and leaves languageMap as it was.
			 File file=new File(context.getDir("data", Context.MODE_PRIVATE),"map");
			 ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
		     languageMap = (HashMap<Integer, String>) input.readObject();
		     input.close();
		      
		 } catch (IOException e) {
		     e.printStackTrace();
		 } catch (ClassNotFoundException e) {
		     e.printStackTrace();
		 }
		// An empty map, as left by a failed read, is filled with the six default languages under
		// indexes 0 to 5, matching applyLanguage, and written back so later loads can read it.
		if(0 == languageMap.keySet().size())
        {
        	languageMap.put(0,"English");
        	languageMap.put(1,"Hindi");
            languageMap.put(2,"Telugu");
            languageMap.put(3,"Tamil");
            languageMap.put(4,"Malayalam");
            languageMap.put(5,"Kannada");
            try {
                
                File file=new File(context.getDir("data", Context.MODE_PRIVATE),"map");
                ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
                output.writeObject(languageMap);
                output.flush();
                output.close();
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
	}
	public void saveMasterUser(String uerName)
	{
		SharedPreferences prefs = context.getSharedPreferences(SharedAppState.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("MASTER_USER", uerName);
		// commit writes synchronously and its success flag is ignored; getMasterUser reads this
		// value back.
		edit.commit();

	}
	public void saveOfflineStatus(boolean offScreen)
	{
		SharedPreferences prefs = context.getSharedPreferences(SharedAppState.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Read back by isOfflineMode, which defaults to false when nothing was stored.
		edit.putBoolean("GO_OFFLINE_STATUS",offScreen);
		edit.commit();
	}
	
	
   public void saveState()
   {
	   // Bundles the album orders from PositionBook and the favourite tracks into one BackupData
	   // for restoreSavedState to read; success or failure is only logged.
	   ArrayList<Album> albums =PositionBook.getInstance().getOrders();
	   
	   ArrayList<TrackInfo> favoriteTracks = favorites.getPendingOrders();
	   
	   BackupData data = new BackupData();
	   data.setTracks(favoriteTracks);
	   data.setAlbums(albums);
	   boolean done= missionInfo.saveSavedArtists(context,data);
	   Log.i("Saved", done ? "Success":"Failed");
		  
	   
   }
   public void saveSubscriptionDates(String startDate,String endDate)
   {
	   SharedPreferences prefs = context.getSharedPreferences(SharedAppState.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Both dates are stored as given, with no format check; getRemainingDays takes its end
		// date from the account object, not from these keys.
		edit.putString("SUBSCRIPTION_START_DATE",startDate);
		edit.putString("SUBSCRIPTION_END_DATE",endDate);
		edit.commit();
   }
   public boolean deleteChildContaining(File sourceDir,String childName)
   {
	   boolean deleted = false;
	   // Only an existing directory is searched; the first child whose name contains childName is
	   // deleted and the search stops. The result is true once delete has been called, even when
	   // nothing was removed, since File.delete does not remove a folder that still has entries.
	   if((sourceDir.exists()) && (sourceDir.isDirectory()))
	   {
		   File[] albumList = sourceDir.listFiles();
		   for (File albumPath:albumList)
		   {
			  if(albumPath.getName().contains(childName))
			   {
			   albumPath.delete();
			   deleted = true;
			   break;
			   }
			   
		   }
	   }
	   return deleted;
   }
   public void saveCredentials(String username,String password)
   {
	   SharedPreferences prefs = context.getSharedPreferences(SharedAppState.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Read back by getStoredUserName and getStoredPassword; isMasterUser compares the saved
		// user name with the master name.
		edit.putString("USER_NAME",username);
		edit.putString("PASSWORD",password);
		edit.commit();
   }
   public void deleteRecursively(File mFile)
   {
	  if (mFile.exists())
	  {
		    // Children go first because File.delete does not remove a folder that still has
		    // entries; a failed delete at any level is not reported.
		    if (mFile.isDirectory())
		    {
		        for (File child : mFile.listFiles()) {

		            deleteRecursively(child);
		        }
		    }
		 
		    mFile.delete();
		}
   }
	public void init(Context context) {
		// Must run before any method that uses the context. The language map is loaded first; then
		// the stored language index, 0 when none was saved, picks the starting language, so with
		// nothing saved languageCode becomes 1.
		this.context = context;
		loadLanguageMap();
		prefs = context.getSharedPreferences(SharedAppState.preferencesName, Context.MODE_PRIVATE);
		int tunescube = prefs.getInt(SharedAppState.languagePrefKey, 0);
		applyLanguage(tunescube);
		
	}
	public String fetchTracksForItem(TrackInfo trackInfo)
	{
		// Finds the album matching the item, sends the request stored in its price field and
		// passes the reply to downloadStore.loadTracks; the return value is always an empty
		// string. Search results match on exact name. Download entries are tried only when
		// downloads are enabled and nothing matched, and there an entry matches when the item name
		// contains the entry's name.
		String songAlbum = trackInfo.getName();
		ArrayList<TrackInfo> tracks = downloadStore.getSearchResults();
		boolean available = false;
		TrackInfo albumInfo = trackInfo;
		String albumUrl = "";
		for (TrackInfo album : tracks)
		{
			String albumName = album.getName();
			if(albumName.equals(songAlbum))
			{	
				albumInfo = album;
				available = true;
				albumUrl = album.getPrice();
				break;
			}
			else
			{
				available = false;
			}
		}
		if(downloadManager.isEnabled() && !available)
		{
			ArrayList<TrackInfo> downloadItems = downloadManager.getEntries();
			for (TrackInfo album : downloadItems)
			{
				String albumName = album.getName();
				if(songAlbum.contains(albumName))
				{
					albumInfo = album;
					albumUrl = album.getPrice();
					available = true;
					break;
				}
				else
				{
					available = false;
				}
			}
		}
		// Price text longer than three characters is treated as a request line, such as the 150,
		// language code and album name that the main music parsers store. With no match the price
		// stays empty and the store's track list is cleared instead.
		if(albumUrl.length() > 3)
		{
			try {
				SharedAppState.socketWriter.println(albumUrl);
				SharedAppState.socketWriter.flush();
				String albumResponse = "";
				 // Same reply framing as the catalogue requests, but collecting ADD_TRACKS lines
				 // until SAVE_DATA.
				 while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
	             {
	                 if(line.startsWith("ADD_TRACKS"))
	                 {
	                	 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	            		 if(messageElements.size() > 1)
	            		 {
	            			 albumResponse = albumResponse + messageElements.get(1);
	            		 }
	                 }
	                }
				 downloadStore.loadTracks(albumResponse,albumInfo);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// On any failure the connection is reopened through networkStatus.connect and the
				// same request is sent once more; a second failure is only logged, leaving the
				// track list as it was.
				try {
					if(networkStatus.connect())
					{
						SharedAppState.socketWriter.println(albumUrl);
						SharedAppState.socketWriter.flush();
						String albumResponse = "";
						 while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
						 {
							 if(line.startsWith("ADD_TRACKS"))
							 {
								 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
								 if(messageElements.size() > 1)
							 	 {
								    albumResponse = albumResponse + messageElements.get(1);
							 	 }
						 	}
						}
						 downloadStore.loadTracks(albumResponse,albumInfo);
					}
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
				
				
			}
		}
		else
		{
			downloadStore.clearTrackList();
		}
		return "";
	}
	public void showDialog(String title,String message)
	{
		// Builds a dialog with one button on the context from init and shows it at once; the
		// button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons
		builder.setTitle(title);
		builder.setMessage(message);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
			}
		});
        
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
	
	}
	
	public void clearAll()
	{
		
		// Empties every one of the fourteen catalogue lists; because every fetch method appends,
		// this has to run first to keep a repeat fetch from duplicating entries.
		recentTracks.clear();
		kidsMusic.clear();
		downloadQueue.clear();
		artistList.clear();
		podcastMusic.clear();
		newReleaseTracks.clear();
		newReleases.clear();
		resourceMusic.clear();
		mainVideos.clear();
	    kidsVideos.clear();
	    testimonyVideos.clear();
	    resourceVideos.clear();
	    podcastVideos.clear();
	    playlists.clear();
		
	
	}
	
	public void  savePlaylist(String playlistName,ArrayList<Track> tracks)
	{
		 // Turns each track into a JSON object whose keys differ from the Track getters they come
		 // from: genre becomes playableLink, type contributingArtist, url directoryPath, year
		 // standAlonePath and duration price.
		 JSONArray jsonArray = new JSONArray(); 
         try {
        	 for (Track track : tracks)
        	 {
        		 String songTitle = track.getName();
        		 String downloadableLink = track.getPath();
        		 String playableLink = track.getGenre();
        		 String albumName = track.getAlbum();
        		 String contributingArtist = track.getType();
        		 String artPath = track.getArtist();
        		 String dAlbumArtPath = track.getImagePath();
        		 String directoryPath = track.getUrl();
        		 String standAlonePath = track.getYear();
        		 String price = track.getDuration();
        		 boolean isAudio = track.isPlayable();
        		 boolean isFromSDCard = track.isSelected();
        		 // For a track marked selected, saved as isFromSDCard, the playable link is
        		 // replaced by the track's path.
        		 if(isFromSDCard)
        		 {
        			 playableLink = track.getPath();
        		 }
        		 
        		 JSONObject trackJObject = new JSONObject();
        		 
        		 trackJObject.put("songTitle", songTitle); 
        		 trackJObject.put("downloadableLink", downloadableLink);
        		 trackJObject.put("playableLink", playableLink);
        		 trackJObject.put("albumName", albumName);
        		 trackJObject.put("contributingArtist", contributingArtist);
        		 trackJObject.put("artPath", artPath);
        		 trackJObject.put("dAlbumArtPath", dAlbumArtPath);
        		 trackJObject.put("directoryPath", directoryPath);
        		 trackJObject.put("standAlonePath", standAlonePath);
        		 trackJObject.put("price", price);
        		 trackJObject.put("isAudio", isAudio);
        		 trackJObject.put("isFromSDCard", isFromSDCard);
        		 
        		 jsonArray.put(trackJObject);
        	 }
        	 JSONObject playListObject = new JSONObject();
        	 playListObject.put("playListName", playlistName);
        	 playListObject.put("Tracks", jsonArray);
   		
		     // The whole playlist object is appended as text to the builder already stored under
		     // this name, and the builder is saved back; the cast expects readPlaylist to return a
		     // PlaylistBuilder, and only JSONException is caught.
		     PlaylistBuilder myPlaylist = (PlaylistBuilder) missionInfo.readPlaylist(context,playlistName);
			 myPlaylist.appendTracks(playListObject.toString());
			 missionInfo.savePlaylist(context,myPlaylist,playlistName);

		} catch (JSONException e)
         {
			e.printStackTrace();
		}
	
	}
	
	public void  deleteMusicFolder(String folderName)
	{
		// Uses substring matching, so the first visible entry whose name contains folderName is
		// removed recursively, then the offline lists are refreshed.
		String folderPath = findFileContaining(getOfflineMusicDirectory(), folderName);
		File removeSongFile = new File(folderPath);
		if(removeSongFile.exists() )
		{
			deleteRecursively(removeSongFile);
			refreshOfflineLists();
		}
	}
	public void  removeSubscriptionFolders()
	{
		// Removes each visible, readable folder whose name contains subscriptions, first from the
		// music folder, then from the videos folder. Each removal repeats a name search and
		// refreshes the offline lists, so three matching folders mean three refreshes.
		String musicPath =getOfflineMusicDirectory();
        File f = new File(musicPath);
        File[] files = f.listFiles();
        if (files != null)
        {
	        for (int i = 0; i < files.length; i++)
	        {
	            File file = files[i];
	            
	            if(!file.isHidden() && file.canRead())
	            {
	            	
	            	if(file.isDirectory())
	            	{
	                	 String name = file.getName();
	                	 if(name.contains("subscriptions"))
	                	 {
	                		 this.deleteMusicFolder(name);
	                	 }
		            }
	            }
	        }
        }
        
        String videosPath =getVideosDirectory();
        File vFiles = new File(videosPath);
        File[] vfiles = vFiles.listFiles();
        if (vfiles != null)
        {
	        for (int i = 0; i < vfiles.length; i++)
	        {
	        	File file = vfiles[i];
	            if(!file.isHidden() && file.canRead())
	            {
	            	if(file.isDirectory())
	            	{
	                	 String name = file.getName();
	                	 if(name.contains("subscriptions"))
	                	 {
	                		 this.removeVideoByName(name);
	                	 }
		            }
	            }
	        }
        }
		
	}
	
	public ArrayList<Track> prepareDownload(TrackInfo item)
	{
		// Returns at most one Track describing a video download. The list stays empty, after a
		// dialog, when this album is already downloading or when the user is not signed in.
		ArrayList<Track> searchSongList = new ArrayList<Track>();
		String albumName = item.getName();
		if(downloadManager.isEnabled() && downloadManager.matchesName(albumName))
		{
			showDialog("Download in Progress", "Please wait to complete this download.");
		}
		else
		{
			if(account.isSignedIn())
			{
				Track mainTrack = new Track();
				mainTrack.setPlayable(false);
				// The end date holds the raw mp4 link built by the video parsers; spaces and #
				// signs are encoded here, so a name Talk #2 becomes Talk%20%232.
				String videoUrl = item.getEndDate().replaceAll(" ","%20").replaceAll("#","%23");
				mainTrack.setPath(videoUrl);
				mainTrack.setName(item.getName());
				mainTrack.setAlbum(item.getName());
				mainTrack.setImagePath(item.getArtist());
				// Destination is a folder named after the item inside the videos directory, the
				// layout that listOfflineVideos scans.
				mainTrack.setUrl(this.getVideosDirectory()+"/"+item.getName());
				searchSongList.add(mainTrack);
			}
			else
			{
				showDialog("Sign in", "Please Sign In to your account to download this video.");
			}
			
		}
		return searchSongList;
		
	}
	public void loadSection(int index)
	{
		// Indexes 0 to 10 each push one list to a store with an add method. When that list is
		// empty, a SharedAppState flag is set instead, and indexes 4 and 9 push without checking.
		// Any other index installs every list at once.
		switch (index)
		{
		  case 0:
			  if(0 == recentTracks.size())
			  {
				  SharedAppState.isShuffle = true;
			   
			  }
			  else
			  {
			       downloadStore.addFeaturedSongs(recentTracks);
			  }
			  	break;
		  case 1: 
			  if(0 == kidsMusic.size())
			  {
				  SharedAppState.isRepeat = true;
			  }
			  else
			  {
				  downloadStore.addRecentSongs(kidsMusic);
			  }
			  	break;
		  case 2:
			  if(0 == artistList.size())
			  {
				  SharedAppState.isMuted = true;
			  }
			  else
			  {
			      favorites.addActiveOrders(artistList);
			  }
			  	break;
		  case 3: 
			  if(0 == resourceMusic.size())
			  {
				  SharedAppState.isConnected = true;
			  }
			  else
			  {
				  downloadStore.addChartSongs(resourceMusic);
			  }
			  	break;
		  case 4: downloadStore.addTopSongs(newReleaseTracks);
		  		break;
		  case 5:
			  	if(0 == mainVideos.size())
			  	{
			  		 SharedAppState.isLoggedIn = true;
			  	}
			  	else
			  	{
			  		downloadStore.addAlbumSongs(mainVideos);
			  	}
			  	break;
		  case 6: 
			  	if(0 == kidsVideos.size())
			   	{
				  SharedAppState.isSubscribed = true; 
			   	}
			   	else
			   	{
				  downloadStore.addRelatedSongs(kidsVideos); 
			   	}
			   	break;
		   case 7: 
			   if(0 == testimonyVideos.size())
			   	{
				  SharedAppState.isTrial = true;
			   	}
			   else
			   	{
				   downloadStore.addPlaylistSongs(testimonyVideos);
			   	}
			   	break;
		   case 8: 
			   if(0 == resourceVideos.size())
			   	{
				   SharedAppState.isRegistered = true;
			   	}
			   else
			   	{
				   downloadStore.addMoodSongs(resourceVideos);
				}
			   	break;
		   case 9:
			   downloadStore.addSimilarSongs(podcastVideos);
			   break;
		   case 10: 
			   if(0 == podcastMusic.size())
			    {
				  SharedAppState.isExpired = true;
			    }
			    else
			    {
				   downloadStore.addFavoriteSongs(podcastMusic);
			    }
			    	break;
		   // This branch uses set and replace methods rather than add, and runs only when main
		   // music is present; an empty main music list is taken as no connection and shows a
		   // dialog instead.
		   default:
			   if(recentTracks.size() > 0)
			    {
					downloadStore.setFeaturedSongs(recentTracks);
				    downloadStore.setRecentSongs(kidsMusic);
				    downloadStore.setDownloadedSongs(downloadQueue);
				    favorites.replaceActiveOrders(artistList);
				    downloadStore.setTopSongs(newReleaseTracks);
				    downloadStore.setGenreSongs(newReleases);
				    downloadStore.replaceChartSongs(resourceMusic);
				    downloadStore.setFavoriteSongs(podcastMusic);
				    downloadStore.setSimilarSongs(podcastVideos);
				    downloadStore.setAlbumSongs(mainVideos);
				    downloadStore.setRelatedSongs(kidsVideos);
				    downloadStore.setPlaylistSongs(testimonyVideos);
				    downloadStore.setMoodSongs(resourceVideos);
				    downloadStore.setQueueSongs(playlists);	
				    
				    ArrayList<ContactInfo> categories = new ArrayList<ContactInfo>();
				    // One radio category per series name, pairing name, code and stream URL by
				    // position. The image is the radios base plus the name and .png with spaces
				    // and # encoded, and the four values go into the address, city, state and zip
				    // code fields of ContactInfo.
				    for(int i=0;i<SharedAppState.tuneSeriesNames.length;i++)
				   {
					 String name = SharedAppState.tuneSeriesNames[i];
				     String code = SharedAppState.tuneSeriesCodes[i];
				     String playlist = SharedAppState.radioStreamUrls[i];
				     String imagePath = SharedAppState.radiosUrl+name+".png";
				     imagePath = imagePath.replaceAll(" ","%20").replaceAll("#","%23");
				     ContactInfo contact = new ContactInfo();
				     contact.setAddress(name);
				     contact.setCity(code);
				     contact.setState(playlist);
				     contact.setZipCode(imagePath);
				     categories.add(contact);
				   }
				    settingsStore.setCategories(categories);
			    }
			    else
			    {
		    	   showDialog("Connection error", "Please connect to internet.");
		    	}
			    	break;
		    
		  
		}
	 }
	
	public void refreshOfflineLists()
	{
		// Rescans both offline folders: the songs replace the index's song list, and its album
		// list is cleared before the videos are added.
		ArrayList<TrackInfo> localSongs = listOfflineMusic();
		offlineLibrary.setSongs(localSongs);
		
		ArrayList<TrackInfo> localVideos = listOfflineVideos();
		offlineLibrary.getAlbums().clear();
		offlineLibrary.addAlbums(localVideos);
	}
	public void fetchArtists(String email,String password)
	{
		// Requests artist names (request type 4) and appends one TrackInfo per artist to
		// artistList, each with an image link built from the record's language name.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
            
        }
        ArrayList<TrackInfo> mainList = new ArrayList<TrackInfo>();
        try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>4<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
              while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
              {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
              }
              JSONObject albumJObject = new JSONObject(result);
              JSONArray artistsArray = albumJObject.getJSONArray("RESULT");
              if(artistsArray != null)
              {
            	 for (int i = 0; i < artistsArray.length(); i++)
            	 {
            		JSONObject artistObj = artistsArray.getJSONObject(i);
                 	String language = artistObj.getString("language");
                 	String content = artistObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	// Cleared per record before the content check, so a record with empty contents
                 	// adds nothing to artistList.
                 	if(mainList.size() > 0)
             		{
             			mainList.clear();	
         		 	}	
                 	if(content.length() > 0 )
                 	{
                 		String songsSeperator = "0x03A9";
                 		if(-1 == content.lastIndexOf(songsSeperator))
                 		{
                 			songsSeperator = "\u03a9";  
                 		}
                 		String[] songs = content.split(songsSeperator);
                 		String imageUrl = "";
                 		String artistsName = "";
                 		for (String song:songs)
                 		{
                 			TrackInfo artist = new TrackInfo();
                 			artist.setLanguage(languageCode);
                 			// Turns the code back into a language name for the image folder. Code
                 			// 2 gives Hindi and a link ending Hindi/artist/Name.jpg under the main
                 			// music base, and an unknown code leaves the folder name empty. Only
                 			// spaces are encoded in the result.
                 			switch (Integer.valueOf(languageCode)) {
                 			case 1:
                 				artistsName = "English";
                 				break;
                 			case 2:
                 				artistsName = "Hindi";
                 				break;
                 			case 3:
                 				artistsName = "Telugu";
                 				break;
                 			case 4:
                 				artistsName = "Tamil";
                 				break;
                 			case 5:
                 				artistsName = "Malayalam";
                 				break;
                 			case 6:
                 				artistsName = "Kannada";
                 				break;
                 			default:
                 				artistsName = "";
                 				break;
                 			}
                 			imageUrl = (SharedAppState.serverStatus+artistsName+"/artist/"+song+".jpg").replaceAll(" ","%20");
                 			artist.setName(song);
                 			artist.setArtist(imageUrl);
                 			mainList.add(artist);
                 			
                 			
                 		}
                 		
                 	}
                 	artistList.addAll(mainList);
                 	
                 }
              }
              
		} catch (Exception e) {
			
		}
		
		
   }

	public Context getContext() {
		return context;
	}

     public void loadStartupData()
     {
    	// Fetches every catalogue section in one startup request and fills all the lists, plus the
    	// plan values in SharedAppState and the player settings.
    	String lamguages = "";
     	String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
         	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
         }
				
		try {
			 // The startup request carries a 0 and the connect timeout in place of account
			 // details.
			 SharedAppState.socketWriter.println("GET_DATA_AT_START_UP<@SITLP@>0<@SITLP@>"+SharedAppState.connectTimeoutMs+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             // Sections are read in a fixed order, and org.json throws for a missing key, so a
             // missing section ends parsing there while keeping whatever earlier sections added.
             // The temporary lists below are shared between sections and cleared per record.
             JSONObject albumJObject = new JSONObject(result);
             ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
             ArrayList<TrackInfo> playlistSongs = new ArrayList<TrackInfo>();
             ArrayList<TrackInfo> searchedVideos = new ArrayList<TrackInfo>();
             ArrayList<TrackInfo> playListTracks = new ArrayList<TrackInfo>();
             ArrayList<TrackInfo> artistsArray = new ArrayList<TrackInfo>();
             //main_music
             JSONArray tunesArray = albumJObject.getJSONArray("MAINMUSIC");
             if(tunesArray != null)
             {
            	 for (int i = 0; i < tunesArray.length(); i++)
            	 {
            		JSONObject tuneObj = tunesArray.getJSONObject(i);
                 	String language = tuneObj.getString("language");
                 	String content = tuneObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(content.length() > 0 )
                 	{
                 		String songsSeperator = "0x03A9";
         	            if(-1 == content.lastIndexOf(songsSeperator))
         	            {
         	            	
         	            		songsSeperator = "\u03a9";
         	            }
                         if(searchSongList.size() > 0)
                 		 {
                 			searchSongList.clear();
                 		 }
                 		String[] songsArray = content.split(songsSeperator);
                 		
                 		// Each non-empty main music record first adds its own Recently Played
                 		// placeholder, with language 0 and zero image and download values.
                 		// recentTracks therefore holds one placeholder per language, each followed
                 		// by that language's albums.
                 		TrackInfo recentlyPlayed = new TrackInfo();
                 		recentlyPlayed.setName("Recently Played");
                 		recentlyPlayed.setLanguage("0");
                 		recentlyPlayed.setPriceLabel("Recent");
                 		recentlyPlayed.setImageUrl("0");
                 		recentlyPlayed.setDownloadUrl("0");
                 		recentTracks.add(recentlyPlayed);
                 		
                 		
                 		for (String song : songsArray)
                 		{
                 			TrackInfo mainTrack = new TrackInfo();
                 			String[] songDetails = song.split("0x01A9");
                 			
            				String albumName = songDetails[0];
            				mainTrack.setName(albumName);
            				String albumUrl = (SharedAppState.serverStatus + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
            				mainTrack.setArtist(albumUrl);
            				// Same request prefix as fetchMainMusic, but here each album takes the
            				// record's language code and only five fields are read.
            				mainTrack.setPrice("150"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setLanguage(languageCode);
            				mainTrack.setImageUrl(songDetails[1]);
            				mainTrack.setPriceLabel(songDetails[2]);	
            				mainTrack.setDownloadUrl(songDetails[3]);
            				mainTrack.setPlanName(songDetails[4]);
            				searchSongList.add(mainTrack);
                 			
                 		}
                 		recentTracks.addAll(searchSongList);
                 		
                 	}
                }
             }
             //kids_music
             JSONArray kidssArray = albumJObject.getJSONArray("KIDSMUSIC");
             if(kidssArray != null)
             {
                 for (int i = 0; i < kidssArray.length(); i++)
                 {
                 	JSONObject albumObj = kidssArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	// Same three-character threshold and 151 prefix as fetchKidsMusicAlbums;
                 	// albums here need only five fields.
                 	if(content.length() > 3)
                 	{
                 		String songsSeperator = "0x03A9";
                 		if(-1 == content.lastIndexOf(songsSeperator))
                 		{
                 			songsSeperator = "\u03a9";
                 		}
                 		if(searchSongList.size() > 0)
                 		{
                 			searchSongList.clear();
                 		}
                 		String[] songsArray = content.split(songsSeperator);
                 		for (String song : songsArray)
                 		{
                 			TrackInfo mainTrack = new TrackInfo();
                 			String[] songDetails = song.split("0x01A9");
                 			String albumName = songDetails[0];
                 			mainTrack.setName(albumName);
                 			String albumUrl = (SharedAppState.authToken + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
                 			mainTrack.setArtist(albumUrl);
                 			mainTrack.setPrice("151"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
                 			mainTrack.setLanguage(languageCode);
                 			mainTrack.setImageUrl(songDetails[1]);
                 			mainTrack.setPriceLabel(songDetails[2]);
                 			mainTrack.setDownloadUrl(songDetails[3]);
                 			mainTrack.setPlanName(songDetails[4]);
            				searchSongList.add(mainTrack);
                 			
                 		}
                 		kidsMusic.addAll(searchSongList);
                 		
                 	}
                 

                 }
             }
             
             // resource_music
              JSONArray resourceArray = albumJObject.getJSONArray("RESOURCEMUSIC");
              if(resourceArray != null)
              {
                  for (int i = 0; i < resourceArray.length(); i++)
                  {
                  	JSONObject resourceObj = resourceArray.getJSONObject(i);
                  	String language = resourceObj.getString("language");
                  	String content = resourceObj.getString("contents");
                  	applyLanguage((Integer.valueOf(language)-1));
                  	// Resource albums use the resources art base and the 601 prefix, as in
                  	// fetchResourceMusic, with the record's language.
                  	if(content.length() > 3)
                  	{
                  		String songsSeperator = "0x03A9";
                  		if(-1 == content.lastIndexOf(songsSeperator))
                  		{
                  			songsSeperator = "\u03a9";
                  		}
                  		if(searchSongList.size() > 0)
                  		{
                  			searchSongList.clear();
                  		}
                  		String[] songsArray = content.split(songsSeperator);
                  		for (String song : songsArray)
                  		{
                  			TrackInfo mainTrack = new TrackInfo();
                  			String[] songDetails = song.split("0x01A9");
                  			String albumName = songDetails[0];
                  			mainTrack.setName(albumName);
                  			String albumUrl = (SharedAppState.resourcesAlbumArtUrl + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
                  			mainTrack.setArtist(albumUrl);
                  			mainTrack.setPrice("601"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
                  			mainTrack.setLanguage(languageCode);
                  			mainTrack.setImageUrl(songDetails[1]);
                  			mainTrack.setPriceLabel(songDetails[2]);
                  			mainTrack.setDownloadUrl(songDetails[3]);
                  			mainTrack.setPlanName(songDetails[4]);
             				searchSongList.add(mainTrack);
                  			
                  		}
                  		resourceMusic.addAll(searchSongList);
                  	}
                  

                  }
               }
              
              //new_releases
              JSONArray mainReleases = albumJObject.getJSONArray("NEWRELEASESMUSIC");
              if(mainReleases != null)
              {
            	 for (int i = 0; i < mainReleases.length(); i++)
            	 {
            		JSONObject tuneObj = mainReleases.getJSONObject(i);
                 	String language = tuneObj.getString("language");
                 	String content = tuneObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	// Each new-release record gets its own Daily Devotion entry built from the
                 	// primary prefix and port rather than the configured bases. Its mp3 link is
                 	// stored in the price field and it is marked unavailable.
                 	TrackInfo dailyDevotion = new TrackInfo();
     				dailyDevotion.setName("Daily Devotion");
     				String dailyDevotionUrl = (SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/"+"dd.jpg").replaceAll(" ","%20").replaceAll("#","%23");
     				dailyDevotion.setArtist(dailyDevotionUrl);
     				String dailyDevotionPath = SharedAppState.primaryUrlPrefix+SharedAppState.httpPort+"/"+"dd.mp3";
     				dailyDevotion.setPrice(dailyDevotionPath);
     				dailyDevotion.setLanguage(languageCode);
     				dailyDevotion.setAvailable(false);
                 	// playlistSongs restarts with that entry for each record; the entry reaches
                 	// newReleases only if the record has contents.
                 	if(playlistSongs.size() > 0)
             		{
             		    playlistSongs.clear();
         		    }	
             		playlistSongs.add(dailyDevotion);
                 	if(content.length() > 0 )
                 	{
                 		String songsSeperator = "0x03A9";
         	            if(-1 == content.lastIndexOf(songsSeperator))
         	            {
         	            	
         	            		songsSeperator = "\u03a9";
         	            }
                         if(searchSongList.size() > 0)
                 		 {
                 			searchSongList.clear();
                 		 }
                 		String[] songsArray = content.split(songsSeperator);
                 		
                 		for (String song : songsArray)
                 		{
                 			TrackInfo mainTrack = new TrackInfo();
                 			String[] songDetails = song.split("0x01A9");
                 			
            				String albumName = songDetails[0];
            				mainTrack.setName(albumName);
            				// Spaces and # signs are both encoded in this art link.
            				String albumUrl = (SharedAppState.selectedLanguage + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				mainTrack.setArtist(albumUrl);
            				mainTrack.setPrice("99"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setLanguage(languageCode);
            				mainTrack.setImageUrl(songDetails[1]);
            				mainTrack.setPriceLabel(songDetails[2]);	
            				mainTrack.setDownloadUrl(songDetails[3]);
            				mainTrack.setPlanName(songDetails[4]);
            				mainTrack.setAvailable(true);
            				searchSongList.add(mainTrack);
            				playlistSongs.add(mainTrack);	
                 		}
                 		// newReleases receives the devotion entry followed by the albums, while
                 		// newReleaseTracks receives the albums alone; a record with two albums
                 		// adds three and two items.
                 		newReleases.addAll(playlistSongs);
                 		newReleaseTracks.addAll(searchSongList);
                 	}
                
                 }
              }
              //album_videos
              JSONArray albumVideosArray = albumJObject.getJSONArray("MAINVIDEOS");
              // shared by the video and playlist sections below
              String currentRecordSeperator = "0x03A9";
              if(albumVideosArray != null)
              {
            	 for (int i = 0; i < albumVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = albumVideosArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		// Counts videos within a record from 0 and stores the count as text in the
                 		// duration field, so the first video of each language record has duration
                 		// 0.
                 		int index = -1;
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			index = index + 1;
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            					
            				 }
                 			
                 			
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.serverMessage+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.serverMessage+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("VIDEOS");
            				album.setDuration(String.valueOf(index));
            				searchedVideos.add(album);
                 		}
                 		
                 	}
                 	// Outside the content check; searchedVideos was cleared for this record, so
                 	// empty contents add nothing.
                 	mainVideos.addAll(searchedVideos);
                 	
                 }
              }
              //kids_videos
              JSONArray kidsVideosArray = albumJObject.getJSONArray("KIDSVIDEOS");
              
              if(kidsVideosArray != null)
              {
            	 for (int i = 0; i < kidsVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = kidsVideosArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		int index = -1;
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			index= index+1;
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            				}
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.serverResponse+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.serverResponse+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("KIDSVIDEOS");
            				album.setDuration(String.valueOf(index));
            				searchedVideos.add(album);
                 		}
                 	}
                  kidsVideos.addAll(searchedVideos);
                 	
                 }
              }
              //podcast_videos
              JSONArray podCastVideosArray = albumJObject.getJSONArray("PODCASTVIDEOS");
              
              // Same as the other video sections but without the position index, tagged
              // PODCASTVIDEOS under the podcast video base.
              if(podCastVideosArray != null)
              {
            	 for (int i = 0; i < podCastVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = podCastVideosArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            				 }
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.podcastsVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.podcastsVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("PODCASTVIDEOS");
            				searchedVideos.add(album);
                 		}
                 	}
                  podcastVideos.addAll(searchedVideos);
                 	
                 }
              }
              //podcast_music
              JSONArray podCastArray = albumJObject.getJSONArray("PODCASTMUSIC");
              if(podCastArray != null)
              {
                  for (int i = 0; i < podCastArray.length(); i++)
                  {
                  	JSONObject podCastObj = podCastArray.getJSONObject(i);
                  	String language = podCastObj.getString("language");
                  	String content = podCastObj.getString("contents");
                  	applyLanguage((Integer.valueOf(language)-1));
                  	// Podcast albums use the podcasts art base and the 801 prefix, skipping
                  	// records of three characters or fewer.
                  	if(content.length() > 3)
                  	{
                  		String songsSeperator = "0x03A9";
                  		if(-1 == content.lastIndexOf(songsSeperator))
                  		{
                  			songsSeperator = "\u03a9";
                  		}
                  		if(searchSongList.size() > 0)
                  		{
                  			searchSongList.clear();
                  		}
                  		String[] songsArray = content.split(songsSeperator);
                  		for (String song : songsArray)
                  		{
                  			TrackInfo mainTrack = new TrackInfo();
                  			String[] songDetails = song.split("0x01A9");
                  			String albumName = songDetails[0];
                  			mainTrack.setName(albumName);
                  			String albumUrl = (SharedAppState.podcastsAlbumArtUrl + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
                  			mainTrack.setArtist(albumUrl);
                  			mainTrack.setPrice("801"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
                  			mainTrack.setLanguage(languageCode);
                  			mainTrack.setImageUrl(songDetails[1]);
                  			mainTrack.setPriceLabel(songDetails[2]);
                  			mainTrack.setDownloadUrl(songDetails[3]);
                  			mainTrack.setPlanName(songDetails[4]);
             				searchSongList.add(mainTrack);
                  			
                  		}
                  		podcastMusic.addAll(searchSongList);
                  	}
                  

                  }
               }
              //artists
              JSONArray artistsList = albumJObject.getJSONArray("ARTISTS");
              // Built as in fetchArtists, with the language name as the image folder; artistsArray
              // is cleared per record.
              if(artistsList != null)
              {
            	 for (int i = 0; i < artistsList.length(); i++)
            	 {
            		JSONObject artistObj = artistsList.getJSONObject(i);
                 	String language = artistObj.getString("language");
                 	String content = artistObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(artistsArray.size() > 0)
             		{
             			artistsArray.clear();
         		 	}
                 	if(content.length() > 0 )
                 	{
                 		String songsSeperator = "0x03A9";
                 		if(-1 == content.lastIndexOf(songsSeperator))
                 		{
                 			songsSeperator = "\u03a9";
                 		}
                 		String[] songs = content.split(songsSeperator);
                 		for (String song:songs)
                 		{
                 			TrackInfo artist = new TrackInfo();
                 			artist.setLanguage(languageCode);
                 			String artistsName;
                 			switch (Integer.valueOf(languageCode)) {
                 			case 1:
                 				artistsName = "English";
                 				break;
                 			case 2:
                 				artistsName = "Hindi";
                 				break;
                 			case 3:
                 				artistsName = "Telugu";
                 				break;
                 			case 4:
                 				artistsName = "Tamil";
                 				break;
                 			case 5:
                 				artistsName = "Malayalam";
                 				break;
                 			case 6:
                 				artistsName = "Kannada";
                 				break;
                 			default:
                 				artistsName = "";
                 				break;
                 			}
                 			String imageUrl = (SharedAppState.serverStatus+artistsName+"/artist/"+song+".jpg").replaceAll(" ","%20");
                 			artist.setName(song);
                 			artist.setArtist(imageUrl);
                 			artistsArray.add(artist);
                 		}
                 	}
                 	artistList.addAll(artistsArray);
                 }
              }
              //testimonies
              JSONArray testimoniesArray = albumJObject.getJSONArray("TESTIMONIES");
              if(testimoniesArray != null)
              {
            	 for (int i = 0; i < testimoniesArray.length(); i++)
            	 {
            		JSONObject albumObj = testimoniesArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		// Testimony videos keep a position index from 0, like the main and kids
                 		// videos, and are tagged TESTIMONIESVIDEOS.
                 		int index = -1;
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			index = index + 1;
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            				 }
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.testimonyVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.testimonyVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("TESTIMONIESVIDEOS");
            				album.setDuration(String.valueOf(index));
            				searchedVideos.add(album);
                 		}
                 	}
                 	testimonyVideos.addAll(searchedVideos);
                 }
              }
              //resource_videos
              JSONArray resourceVideosArray = albumJObject.getJSONArray("RESOURCEVIDEOS");
              if(resourceVideosArray != null)
              {
            	 for (int i = 0; i < resourceVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = resourceVideosArray.getJSONObject(i);
                 	String language = albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		// Resource videos are indexed the same way and tagged RESOURCESVIDEOS.
                 		int index = -1;
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			index = index + 1;
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            				 }
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.resourcesVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.resourcesVideoUrl+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("RESOURCESVIDEOS");
            				album.setDuration(String.valueOf(index));
            				searchedVideos.add(album);
                 		}
                 	}
                 	resourceVideos.addAll(searchedVideos);
                 }
              }
              //playlists listing
              JSONArray playlistsArray = albumJObject.getJSONArray("PLAYLISTS");
              if(playlistsArray != null)
              {
            	 for (int i = 0; i < playlistsArray.length(); i++)
            	 {
            		JSONObject playListsObj = playlistsArray.getJSONObject(i);
                 	String language = playListsObj.getString("language");
                 	String content = playListsObj.getString("contents");
                 	applyLanguage((Integer.valueOf(language)-1));
                 	if(playListTracks.size() > 0)
             		{
         		    	playListTracks.clear();
         		    }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		for (String song : songsArray)
                 		{
                 			TrackInfo mainTrack = new TrackInfo();
                 			// Each playlist entry is just a name: its art is the playlists base,
                 			// the default-language folder, the name and .jpg, and its price stores
                 			// prefix 97 with the language code and the name.
                 			String albumName = song;
                 			String effectiveTrackUrl = SharedAppState.playlistsUrl+localeManager.getDefaultLanguage()+"/"+albumName;
            				String albumUrl = (effectiveTrackUrl+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				mainTrack.setName(albumName);
            				mainTrack.setArtist(albumUrl);
            				mainTrack.setPrice("97"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setLanguage(languageCode);
            				
            				playListTracks.add(mainTrack);
                 			
                 		}
                 		playlists.addAll(playListTracks);
                 		
                 	}
                
                 }
              }
              // subscription plans
              String planDetails = albumJObject.getString("SUBSCRIPTIONS_PLANS");
              // Each plan overwrites basePrice and maxDevices, so with two plans the second one's
              // price and device count remain. A plan needs at least four fields, and its name and
              // label are read but not kept.
              if(planDetails.length() > 0)
              {
            	  String seperator = "0x03A9";
           		  if(-1 == planDetails.lastIndexOf(seperator))
           		  {
           			seperator = "\u03a9";
           		  }
           		String[] plans = planDetails.split(seperator);
           		   for (String plan : plans)
               		{
           			   String[] planArray = plan.split("0x01A9");
           			String planName = planArray[0];
        			String planLabel = planArray[1];
        			String basePrice = planArray[2];
        			String numberOfDevices = planArray[3];
        			SharedAppState.basePrice = basePrice;
        			SharedAppState.maxDevices = numberOfDevices;
               		}
              }
              //TRANSACTIONS_STATUS
              String status = albumJObject.getString("TRANSACTIONS_STATUS");
              if(status.length() > 0)
              {
            	  
            	 // The status is a JSON object stored as a string, and its own try keeps a
            	 // malformed status from undoing the lists parsed above. Keys map onto the
            	 // settings setters in order: androidPurchases to autoplay, androidSubscriptions
            	 // to notifications, title to region, message to user agent and playType to cache
            	 // enabled.
            	 try {
                     JSONObject statusObj = new JSONObject(status);
                     boolean autoPlay = statusObj.getBoolean("androidPurchases");
                     boolean notifications = statusObj.getBoolean("androidSubscriptions");
                     String region = statusObj.getString("title");
                     String userAgent = statusObj.getString("message");
                     boolean offline = statusObj.getBoolean("playType");
                     subscription.setAutoplay(autoPlay);
                     subscription.setNotifications(notifications);
                     subscription.setRegion(region);
                     subscription.setUserAgent(userAgent);
                     subscription.setCacheEnabled(offline);
                     
             } catch (JSONException e) {
                     e.printStackTrace();
             }
            	  
         		
              }
              
		} catch (Exception e) {
			// Any other failure, such as a missing section or a short album record, is logged, and
			// the lists keep what was parsed before it.
			Log.e("Error", e.toString());
		}
		
	}
	public String getDeviceId()
	{
		 // Reads the android_id value from the platform's secure settings through the context's
		 // content resolver.
		 return Settings.Secure.getString(context.getContentResolver(),
                "android_id");
	}
	
	public  ArrayList<Track> listMusicFiles(final String musicPath)
	{
       // Lists one Track per visible, readable entry of musicPath, skipping names that contain
       // folder.jpg; folders get a trailing slash in their name. albumArts and dirs are filled
       // together, so item i of one matches item i of the other when the Tracks are built below.
       List<String> albumArts = new ArrayList<String>();
       List<String> dirs = new ArrayList<String>();
       ArrayList<Track> searchSongList = new ArrayList<Track>();
       File f = new File(musicPath);
       File[] files = f.listFiles();
       if (files != null)
       {
	        for (int i = 0; i < files.length; i++)
	        {
	            File file = files[i];
	            if(!file.isHidden() && file.canRead())
	            {
	            	
	            	if(!file.getName().contains("folder.jpg"))
	            	{
	            		albumArts.add(file.getPath());
		            	if (file.isDirectory())
				         {
				            	dirs.add(file.getName() + "/");
				         }
				         else
				         {
				         	if(file.getName().contains("folder.jpg"))
				         	{
				         		continue;
				         	}
				         	dirs.add(file.getName());
				            	
				            }
	            	}
	            	
	                
	            }
	        }
       }
        
       
        searchSongList.clear();
        for (int i = 0; i < dirs.size(); i++)
        {
            Track search = new Track();
            search.setName(dirs.get(i));
            // a file carries no play count; the album screen sums the titles as counts
            search.setTitle("0");
            // Path is the entry's full path and url the scanned folder; selected and favourite are
            // always set.
            search.setPath(albumArts.get(i));
            search.setUrl(musicPath);
            search.setSelected(true);
            search.setFavorite(true);
            searchSongList.add(search);
            
        }
        return searchSongList;
    }
	public String findFileContaining(String path,String subString)
	{
		
	       // Returns the path of the first visible, readable entry, in listFiles order, whose name
	       // contains subString. When nothing matches or the folder cannot be listed, the empty
	       // initial value comes back.
	       String foundDir = "";
	       File f = new File(path);
	       File[] files = f.listFiles();
	       if (files != null)
	       {
		        for (int i = 0; i < files.length; i++)
		        {
		            File file = files[i];
		            if(!file.isHidden() && file.canRead())
		            {
		            	String name = file.getName();
		            	if(name.contains(subString))
		            	{
		            		foundDir = file.getPath();
		            		break;
		            	}
		            	
		                
		            }
		        }
	       }
	        
	       return foundDir;
		
		
	}
	public void fetchKidsAlbumsByLanguage(String email,String password)
	{
		// Sends the same type 1 request as fetchKidsMusicAlbums and parses it identically into
		// kidsMusic, so calling both appends the albums twice.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>1<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             ArrayList<TrackInfo> songsList = new ArrayList<TrackInfo>();
             JSONArray albumArray = albumJObject.getJSONArray("RESULT");
             if(albumArray != null)
             {
            	for (int i = 0; i < albumArray.length(); i++)
            	{
            		JSONObject albumObj = albumArray.getJSONObject(i);
            		String language = albumObj.getString("language");
            		String content = albumObj.getString("contents");
            		applyLanguage((Integer.valueOf(language)-1));
            		if(content.length() > 3 )
            		{
            			String currentRecordSeperator = "0x03A9";
            			if(-1 == content.lastIndexOf(currentRecordSeperator))
            			{
            				currentRecordSeperator = "\u03a9"; 	 
            			}
            			if(songsList.size() > 0)
          		 		{
          			 		songsList.clear();
          		 		}
            			String[] songs =  content.split(currentRecordSeperator);
            			for(String song : songs)
            			{
            				String[] songDetails = song.split("0x01A9"); 
            				TrackInfo podcast = new TrackInfo();
            				podcast.setName(songDetails[0]);
            				String imageUrl = (SharedAppState.authToken+localeManager.getLanguage()+"/"+songDetails[0]+"/"+"folder.jpg").replaceAll(" ","%20");
            				podcast.setArtist(imageUrl);
            				String album = "151"+"<@SITLP@>"+languageCode+"<@SITLP@>"+songDetails[0];
            				podcast.setPrice(album);
            				podcast.setImageUrl(songDetails[1]);
            				podcast.setPriceLabel(songDetails[2]);
            				podcast.setDownloadUrl(songDetails[3]);
            				podcast.setPlanName(songDetails[4]);
            				applyLanguage((Integer.valueOf(songDetails[5])-1));
            				podcast.setLanguage(languageCode);
            				songsList.add(podcast);
            			}
            			kidsMusic.addAll(songsList);
            		}
            	}
             }
             
		} catch (Exception e) {
			
		}	
	}
	public void fetchKidsVideos(String email,String password)
	{
		// Requests kids videos (request type 6); items go to kidsVideos, tagged KIDSVIDEOS under
		// the kids video base, without the position index the startup parser adds.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
        ArrayList<TrackInfo> searchedVideos = new ArrayList<TrackInfo>();
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>6<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             JSONArray kidsVideosArray = albumJObject.getJSONArray("RESULT");
             String currentRecordSeperator = "0x03A9";
             if(kidsVideosArray != null)
             {
            	 for (int i = 0; i < kidsVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = kidsVideosArray.getJSONObject(i);
                 	// The record's language is read and discarded; each video's sixth field sets
                 	// the language instead.
                 	albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		for (String song:songsArray)
                 		{
                 			TrackInfo album = new TrackInfo();
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            					applyLanguage((Integer.valueOf(albumData[5])-1));
            					album.setLanguage(languageCode);
            					
            				 }
                 			
                 			
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.serverResponse+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.serverResponse+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				album.setLanguage(languageCode);
            				album.setCode("KIDSVIDEOS");
            				searchedVideos.add(album);
            				
            				
            			}
            		}
            		 kidsVideos.addAll(searchedVideos);
                 	
                 }
             }
             
             
		} catch (Exception e) {
			
		}
		
		
	}
	public void fetchMainMusic(String email,String password)
	{

		// Requests main music (request type 0); albums go to recentTracks without the Recently
		// Played placeholders that loadStartupData adds, and each album reads its language from a
		// sixth field.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>0<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             ArrayList<TrackInfo> searchSongList = new ArrayList<TrackInfo>();
             JSONArray tunesArray = albumJObject.getJSONArray("RESULT");
             if(tunesArray != null)
             {
            	 for (int i = 0; i < tunesArray.length(); i++)
            	 {
            		JSONObject tuneObj = tunesArray.getJSONObject(i);
                 	applyLanguage((Integer.valueOf(tuneObj.getString("language"))-1));
                 	String content = tuneObj.getString("contents");
                 
                 	if(content.length() > 0 )
                 	{
                 		String songsSeperator = "0x03A9";
         	            if(-1 == content.lastIndexOf(songsSeperator))
         	            {
         	            	
         	            		songsSeperator = "\u03a9";
         	            }
                         if(searchSongList.size() > 0)
                 		 {
                 			searchSongList.clear();
                 		 }
                 		String[] songsArray = content.split(songsSeperator);
                 		for (String song : songsArray)
                 		{
                 			String[] songDetails = song.split("0x01A9");
                 			TrackInfo mainTrack = new TrackInfo();
            				String albumName = songDetails[0];
            				mainTrack.setName(albumName);
            				String albumUrl = (SharedAppState.serverStatus + localeManager.getLanguage()+"/"+albumName+"/"+"folder.jpg").replaceAll(" ","%20");
            				mainTrack.setArtist(albumUrl);
            				mainTrack.setPrice("150"+"<@SITLP@>"+languageCode+"<@SITLP@>"+albumName);
            				mainTrack.setImageUrl(songDetails[1]);
            				mainTrack.setPriceLabel(songDetails[2]);
            				mainTrack.setDownloadUrl(songDetails[3]);
            				mainTrack.setPlanName(songDetails[4]);
            				applyLanguage((Integer.valueOf(songDetails[5])-1));
            				mainTrack.setLanguage(languageCode);
            				searchSongList.add(mainTrack);
                 			
                 		}

                 	// Inside the content check, so a record with empty contents adds nothing.
                 	recentTracks.addAll(searchSongList);
                 	
                 	}
                
                 }
             }
             
		} catch (Exception e) {
			
		}	
		
	}
		
	public void fetchMainVideos(String email,String password)
	{
		// Requests main videos (request type 5); items go to mainVideos, tagged VIDEOS under the
		// main video base, with no position index.
		String lamguages = "";
		String result = "";
        Iterator it = languageMap.keySet().iterator();
        while(it.hasNext())
        {
        	Integer lagIndex = (Integer) it.next();
        	applyLanguage(lagIndex);
        	lamguages = lamguages +languageCode +"<@SITLP@>";
              
        }
        ArrayList<TrackInfo> searchedVideos = new ArrayList<TrackInfo>();
		try {
			 SharedAppState.socketWriter.println("GET_EXTRA_DATA<@SITLP@>5<@SITLP@>"+email+"<@SITLP@>"+password+"<@SITLP@>"+lamguages);
		     SharedAppState.socketWriter.flush();
             while(!(line = SharedAppState.socketInput.readLine()).startsWith("SAVE_DATA"))
             {
	        	 if(line.startsWith("ADD_ALBUMS"))
	        	 {
	        		 List messageElements = Arrays.asList(line.split("<@SITLP@>"));
	        		 if(messageElements.size() > 1)
	        		 {
	        			 result = result + messageElements.get(1);
	        		 }
	        	 }
             }
             JSONObject albumJObject = new JSONObject(result);
             JSONArray kidsVideosArray = albumJObject.getJSONArray("RESULT");
             String currentRecordSeperator = "0x03A9";
             if(kidsVideosArray != null)
             {
            	 for (int i = 0; i < kidsVideosArray.length(); i++)
            	 {
            		JSONObject albumObj = kidsVideosArray.getJSONObject(i);
                 	albumObj.getString("language");
                 	String content = albumObj.getString("contents");
                 	if(searchedVideos.size() > 0)
             		 {
             			searchedVideos.clear();
         		     }	
                 	if(content.length() > 0 )
                 	{
                 		if(-1 == content.lastIndexOf(currentRecordSeperator))
                 		{
                 			currentRecordSeperator = "\u03a9";
                 		}
                 		String[] songsArray = content.split(currentRecordSeperator);
                 		
                 		for (String song:songsArray)
                 		{
                 			
                 			TrackInfo album = new TrackInfo();
                 			String[] albumData = song.split("0x01A9");
                 			if(albumData.length > 3)
            				 {
            					album.setName(albumData[0]);
            					album.setStartDate(albumData[1]);
            					album.setImageUrl(albumData[2]);
            					album.setDownloadUrl(albumData[3]);
            					album.setType(albumData[4]);
            					applyLanguage((Integer.valueOf(albumData[5])-1));
            					album.setLanguage(languageCode);
            					
            				 }
                 			String videoName = albumData[0];
            				String imageUrl = (SharedAppState.serverMessage+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".jpg").replaceAll(" ","%20").replaceAll("#","%23");
            				String videoUrl = SharedAppState.serverMessage+localeManager.getDefaultLanguage()+"/"+videoName+"/"+videoName+".mp4";
            				album.setArtist(imageUrl);
            				album.setEndDate(videoUrl);
            				// The language is set only inside the field branch above, so a video
            				// with four or fewer fields gets no language code.
            				album.setCode("VIDEOS");
            				searchedVideos.add(album);
            				
            				
            			}
            		
            		  // Appended inside the content check, once per record, after searchedVideos
            		  // was cleared for that record.
            		  mainVideos.addAll(searchedVideos);
                 	}
                 	
                 	
                 }
             }
             
             
		} catch (Exception e) {
			
		}

		
	}
	
	
	public String getMasterUser()
	{
		// isMasterUser treats the default MASTER_USER as meaning no master has been saved.
		return context.getSharedPreferences(SharedAppState.preferencesName, 0).getString("MASTER_USER", "MASTER_USER");
		
	}
	public String getMissionStatement()
	{
		return "cTunes Moto is to bring all the christian media content like music, videos, movies, sermons, radio to one place and make them accessble and useful to christian community.";
	}
	public String getOfflineMusicDirectory()
	{
	    // Sits next to the videos folder inside the same private directory; like it, the music
	    // subfolder is not created here.
	    File directory = context.getDir("cTunes", Context.MODE_PRIVATE);
	    File mypath=new File(directory,"music");
	    return mypath.getPath(); 
	}
	public boolean isOfflineMode()
	{
		// Reads the flag that saveOfflineStatus stores; false when it was never saved.
		return context.getSharedPreferences(SharedAppState.preferencesName, 0).getBoolean("GO_OFFLINE_STATUS",false);
	}
	
}
