/*
 * Keeps a session id that is replaced when the app resumes after being paused for 30 minutes or
 * more. ActivityTracker calls recordPause on pause and checkSessionTimeout on resume.
 */
package app.device;

import java.util.UUID;

public class SessionManager {
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000; // 30 minutes
    public static SessionManager instance;
    public long lastActiveTime = 0;
    public String sessionId;

    public SessionManager() {
        sessionId = UUID.randomUUID().toString();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void checkSessionTimeout() {
        long currentTime = System.currentTimeMillis();
        // A lastActiveTime of 0 means no pause is pending, as on the first resume. For example, a
        // gap of 1,860,000 ms is at least 1,800,000, so a new id is made. Every resume then clears
        // the pause time.
        if (lastActiveTime != 0 && (currentTime - lastActiveTime) >= SESSION_TIMEOUT) {
            newSession();
        }
        lastActiveTime = 0;
    }

    public void recordPause() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    public final void newSession() {
        sessionId = UUID.randomUUID().toString();
    }
}
