package com.google.firebase.database;

/**
 * Stand-in for Firebase's database reference, which no registry here serves: a path in the
 * in-memory FirebaseDatabase.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /**
     * This returns void; Firebase's setValue returns a Task.
     */
    public void setValue(Object value) {
        database.setValue(path, value);
    }
}
