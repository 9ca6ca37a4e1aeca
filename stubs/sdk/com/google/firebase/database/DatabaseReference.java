package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for Firebase Database's DatabaseReference (com.google.firebase.database
 * .DatabaseReference), which no registry serves: a path into FirebaseDatabase's in-memory tree.
 * removeValue() deletes the node at the path (a missing node is no error, as in Firebase) and
 * gives a completed Task, whose listeners play-services-tasks runs on the main thread.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /** pathString may hold several segments separated by '/'. */
    public DatabaseReference child(String pathString) {
        String[] more = pathString.replaceAll("^/+|/+$", "").split("/+");
        String[] childPath = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, childPath, path.length, more.length);
        return new DatabaseReference(database, childPath);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> removeValue() {
        synchronized (database.root) {
            if (path.length == 0) {
                database.root.clear();
            } else {
                Map<String, Object> node = database.root;
                for (int i = 0; i < path.length - 1 && node != null; i++) {
                    Object next = node.get(path[i]);
                    node = next instanceof Map ? (Map<String, Object>) next : null;
                }
                if (node != null) node.remove(path[path.length - 1]);
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
