// Stand-in for the live video SDK's room screen (a live streaming host, not rebuilt): shows the room and user it was opened with.
package c.g.g;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LiveRoomActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("roomId") + " / " + getIntent().getStringExtra("userName"));
        setContentView(text);
    }
}
