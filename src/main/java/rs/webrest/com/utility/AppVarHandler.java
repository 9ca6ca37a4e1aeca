package rs.webrest.com.utility;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;

/**
 * Keeps one AppVar per file in the app's private files directory; callers pass StatVar.fileName,
 * the logged-in user's id, so each user has his own favourites and recents.
 */
public class AppVarHandler {

    private Context context;

    public AppVarHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored AppVar, a new empty one when none was written under this name yet (the
     * screens read its maps straight away), or null when the file cannot be read.
     */
    public AppVar readObject(String fileName) {
        try {
            FileInputStream fileIn = context.openFileInput(fileName);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                return (AppVar) in.readObject();
            } finally {
                fileIn.close();
            }
        } catch (FileNotFoundException e) {
            return new AppVar();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
            return null;
        }
    }

    /**
     * Replaces the file's content with appVar.
     */
    public void writeObject(String fileName, AppVar appVar) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                out.writeObject(appVar);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }
}
