package c.g.g;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the live room screen for a room and the user's name.
 */
public class LiveLauncher {

    public void open(Activity activity, String roomId, String userName) {
        // The room and name travel as the extras "roomId" and "userName".
        Intent intent = new Intent(activity, LiveRoomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userName", userName);
        activity.startActivity(intent);
    }
}
