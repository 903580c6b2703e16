/*
 * Saves and loads Java-serialized objects in the app's private storage. Each playlist is a file
 * named "<name>.plist" in one directory, and a single saved-artists object lives in
 * "savedArtists.ser" in another. Reads return null and writes return false on any exception, so
 * callers must check results and cast what they read.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PlaylistStorage {
	private String playlistDirectory = "MyPlaylists";
	private String helperDirectory = "HelperDirectory";
	private String savedArtistsFile = "savedArtists";

	public boolean deletePlaylist(Context context, String name) {
		// getDir creates the directory when it is missing, so the exists checks here and below
		// normally pass.
		File mlib = context.getDir(playlistDirectory, Context.MODE_PRIVATE);
		if (mlib.exists()) {
			File outFile = new File(mlib, name + ".plist");
			if (outFile.exists()) {
				outFile.delete();
				// True means the file was found; the result of delete itself is not checked.
				return true;
			}
		}

		return false;
	}

	public File[] listPlaylists(Context context) {
		try {
			File mlib = context.getDir(playlistDirectory, Context.MODE_PRIVATE);
			if (!mlib.exists()) {
				mlib.mkdir();
			}
			// Every file in the directory is returned, whatever its extension; listFiles gives
			// null if the directory cannot be listed.
			File[] list = mlib.listFiles();
			return list;
		} catch (Exception e) {

		}

		return null;
	}

	public Object readPlaylist(Context context, String filename) {
		Object obj = null;
		try {
			File mlib = context.getDir(playlistDirectory, Context.MODE_PRIVATE);
			// A name such as "Road trip" is read from "Road trip.plist"; the caller passes it
			// without the extension.
			File inFile = new File(mlib, filename + ".plist");
			FileInputStream fis = new FileInputStream(inFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.v("File operations..read ", e.toString());
		}

		return obj;
	}

	
	public Object readSavedArtists(Context context) {
		Object obj = null;
		try {
			File mlib = context.getDir(helperDirectory, Context.MODE_PRIVATE);
			File inFile = new File(mlib, savedArtistsFile + ".ser");
			FileInputStream fis = new FileInputStream(inFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			ois.close();
		} catch (Exception e) {
			Log.v("File operations..read ", e.toString());
		}

		return obj;
	}
	
	public boolean renamePlaylist(Context context, String oldFilename, String newFilename) {
		File mlib = context.getDir(playlistDirectory, Context.MODE_PRIVATE);
		if (mlib.exists()) {
			File oldFile = new File(mlib, oldFilename + ".plist");
			File newFile = new File(mlib, newFilename + ".plist");
			// Returns false when the old file is absent, otherwise whatever renameTo reports.
			return oldFile.exists() ? oldFile.renameTo(newFile) : false;
		}
		return false;
	}

	public boolean saveSavedArtists(Context context, Object item) {
		try {
			File mlib = context.getDir(helperDirectory, Context.MODE_PRIVATE);
			if (!mlib.exists()) {
				mlib.mkdir();
			}
			File outFile = new File(mlib, savedArtistsFile + ".ser");
			// Opening the stream replaces any existing file of that name, so each save overwrites
			// the previous artists object.
			FileOutputStream fos = new FileOutputStream(outFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Method for serialization of object

			oos.writeObject(item);
			oos.flush();
			oos.close();
			return true;
		} catch (Exception ex) {

		}

		return false;
	}
	
	public boolean savePlaylist(Context context, Object item, String filename) {
		try {
			File mlib = context.getDir(playlistDirectory, Context.MODE_PRIVATE);
			if (!mlib.exists()) {
				mlib.mkdir();
			}
			File outFile = new File(mlib, filename + ".plist");
			// As with the artists file, saving under an existing playlist name replaces that
			// playlist.
			FileOutputStream fos = new FileOutputStream(outFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Method for serialization of object

			oos.writeObject(item);
			oos.flush();
			oos.close();
			return true;
		} catch (Exception ex) {

		}

		return false;
	}	

}
