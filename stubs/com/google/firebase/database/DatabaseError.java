// Stand-in for the Firebase Realtime Database client, which can't be had here.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    /**
     * Nested here, unlike Firebase's top-level DatabaseException.
     */
    public static class DatabaseException extends RuntimeException {
        public DatabaseException(String message) {
            super(message);
        }
    }
}
